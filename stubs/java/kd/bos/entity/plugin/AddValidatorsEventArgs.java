/** Stand-in of the kd.bos platform: the validators an operation runs. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public record AddValidatorsEventArgs(List<AbstractValidator> getValidators) {
    public AddValidatorsEventArgs() {
        this(new ArrayList<>());
    }
}
