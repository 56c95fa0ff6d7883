/** Stand-in of the kd.bos platform: the plug-in told when a shown form closes. */
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public record CloseCallBack(AbstractFormPlugin plugin, String getActionId) {
    public void closed(Object returnData) {
        plugin.closedCallBack(new ClosedCallBackEvent(getActionId, returnData));
    }
}
