/** Stand-in of the kd.bos platform: the plug-in told how a message box was answered. */
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public record ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
    public void answered(MessageBoxResult result) {
        plugin.confirmCallBack(new MessageBoxClosedEvent(callBackId, result));
    }
}
