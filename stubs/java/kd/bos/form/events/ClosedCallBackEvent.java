/** Stand-in of the kd.bos platform: a shown form closed, with what it returned. */
package kd.bos.form.events;

public record ClosedCallBackEvent(String getActionId, Object getReturnData) {
}
