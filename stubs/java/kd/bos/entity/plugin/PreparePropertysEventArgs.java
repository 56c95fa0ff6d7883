/** Stand-in of the kd.bos platform: the fields an operation loads. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public record PreparePropertysEventArgs(List<String> getFieldKeys) {
    public PreparePropertysEventArgs() {
        this(new ArrayList<>());
    }
}
