/** Stand-in of the kd.bos platform: the outcome of an operation. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final Set<Object> errorPkIds = new HashSet<>();
    private String message;
    private boolean showMessage = true;

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public Set<Object> getErrorPkIds() {
        return errorPkIds;
    }
}
