/*
 * Continues the red-invoice issue flow from a JSON payload. When the payload carries the invoice
 * application bill ids built by BotpHelper, their arconfirm flag is first set back to "0" and
 * saved. After that, a single selected bill opens its issue form. Several bills on an lqpt-channel
 * tax number go straight to the batch job. Other batches open the account dialog first.
 */
package kd.imc.sim.formplugin.redconfirm.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.formplugin.redconfirm.task.RedConfirmBillHandleTask;

/** Issues red invoices for red confirmation bills that passed the issue checks. */
public class RedConfirmBillIssueControl {

    public void handlerRedConfirmIssue(AbstractFormPlugin plugin, JSONObject json) {
        // The key holds a JSON string rather than an object, so it is parsed before billPks is
        // read from it.
        if (json.containsKey("cancelOrRedArInvoiceBillPks")) {
            // The user agreed to reverse the AR of the invoice application bills first.
            JSONArray billPks = JSONObject.parseObject(json.getString("cancelOrRedArInvoiceBillPks")).getJSONArray("billPks");
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "arconfirm",
                    new QFilter("id", "in", billPks).toArray());
            for (DynamicObject originalBill : originalBills) {
                originalBill.set("arconfirm", "0");
            }
            SaveServiceHelper.update(originalBills);
        }
        JSONArray pkIds = json.getJSONArray("pkIds");
        if (pkIds.size() == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("sim_red_confirmbill_issue");
            showParameter.setPkId(pkIds.get(0));
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "sim_red_confirmbill_issue"));
            plugin.getView().showForm(showParameter);
        } else if (EnterpriseHelper.isLqptChannel(json.getString("taxNo"))) {
            executeBatchRed(plugin, json);
        } else {
            // The whole payload goes to the dialog as its custom parameters, so pkIds and taxNo
            // travel with it.
            ViewUtil.openDialog(plugin, json, "sim_red_coinfirm_account", "sim_red_coinfirm_account");
        }
    }

    public void executeBatchRed(AbstractFormPlugin plugin, JSONObject json) {
        // The task strips "btn_" from the key, turning it into action "red", which also saves the
        // red invoice; the status description passed is empty.
        RedConfirmBillHandleTask.dispatchTask(plugin, new RedConfirmBillHandleRequest("btn_red",
                json.getJSONArray("pkIds").toArray(), "", json.getString("account")));
    }
}
