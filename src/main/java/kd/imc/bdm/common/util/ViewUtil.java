/*
 * Opens platform views from a form plugin. It opens modal dialogs whose closing is reported back
 * to the plugin under an action id. It opens OK/Cancel confirm boxes whose answer comes back under
 * a callback id. It opens list pages in a new main tab, limited to given record ids.
 */
package kd.imc.bdm.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ViewUtil {

    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String actionId) {
        // The short overload passes an empty caption.
        openDialog(plugin, "", params, formId, actionId);
    }

    public static void openDialog(AbstractFormPlugin plugin, String title, Map<String, Object> params, String formId, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCaption(title);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(params);
        // The close callback hands the dialog's returned data back to the plugin tagged with
        // actionId, which is how the plugin tells one closed dialog from another.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(showParameter);
    }

    public static void openNormalConfirm(AbstractFormPlugin plugin, String message, String callBackId) {
        // The user's answer reaches the plugin tagged with callBackId; NegativeBillMatchControl
        // passes "red" here.
        plugin.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBackId, plugin));
    }

    /** Opens the entity's list in a new tab, showing only the given ids. */
    public static void openTrackListPage(AbstractFormPlugin plugin, String entityName, Collection<Object> ids) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(entityName);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setListFilterParameter(new ListFilterParameter(new QFilter("id", "in", ids)));
        plugin.getView().showForm(showParameter);
    }
}
