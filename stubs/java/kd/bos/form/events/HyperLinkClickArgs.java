/** Stand-in of the kd.bos platform: a click on a list cell's link. */
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final String fieldName;
    private boolean cancel;

    public HyperLinkClickArgs(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
