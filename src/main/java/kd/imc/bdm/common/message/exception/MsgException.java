/*
 * Checked exception carrying a user-facing message; getErrorMsg returns that same message.
 */
package kd.imc.bdm.common.message.exception;

public class MsgException extends Exception {

    public MsgException(String errorMsg) {
        super(errorMsg);
    }

    public String getErrorMsg() {
        return getMessage();
    }
}
