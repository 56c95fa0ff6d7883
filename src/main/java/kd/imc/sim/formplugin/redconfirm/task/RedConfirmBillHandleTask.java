/*
 * Runs a red confirmation bill operation as a background job. dispatchTask builds the task from a
 * request and hands it to the job scheduler. execute then loads the requested bills and calls the
 * tax platform once per bill. On the "red" action it also records the red invoice. All bills are
 * updated together and a {success, errMsg} result is returned.
 */
package kd.imc.sim.formplugin.redconfirm.task;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.schedule.AbstractJobTask;
import taxplatform.TaxPlatform;

/**
 * Sends each bill of a batch to the tax platform (submit, confirm, refuse, revoke or red), saves
 * the status the platform gives back and clears the bill's batch status.
 */
public class RedConfirmBillHandleTask extends AbstractJobTask {
    private final RedConfirmBillHandleRequest request;

    /**
     * The constructor is private, so tasks are built only through dispatchTask.
     */
    private RedConfirmBillHandleTask(RedConfirmBillHandleRequest request) {
        this.request = request;
    }

    public static void dispatchTask(AbstractFormPlugin plugin, RedConfirmBillHandleRequest request) {
        new RedConfirmBillHandleTask(request).dispatch(plugin,
                ResManager.loadKDString("红字确认单批量处理", "RedConfirmBillHandleTask_0", "imc-sim-formplugin"), "dispatchTaskRedConfirm");
    }

    @Override
    protected JSONObject execute() {
        // The button key loses its prefix, so btn_confirm becomes the platform action confirm.
        String action = request.operateKey().replace("btn_", "");
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                "number,applicant,salertaxno,buyertaxno,confirmstatus,uploadstatus,batchstatus,originalinvoicecode,originalinvoiceno,invoiceno",
                new QFilter("id", "in", request.pks()).toArray());
        List<String> errors = new ArrayList<>();
        for (DynamicObject redConfirm : redConfirms) {
            try {
                Map<String, Object> platformBill = TaxPlatform.call(action, redConfirm.getValues());
                redConfirm.set("confirmstatus", platformBill.get("confirmstatus"));
                redConfirm.set("uploadstatus", "1");
                if ("red".equals(action)) {
                    saveRedInvoice(redConfirm, (String) platformBill.get("invoiceno"));
                }
            } catch (IllegalStateException e) {
                errors.add(ResManager.loadKDString("红字确认单【%1$s】：%2$s", "RedConfirmBillHandleTask_1", "imc-sim-formplugin",
                        redConfirm.getString("number"), e.getMessage()));
            }
            // Batch status is cleared for every loaded bill, whether or not its platform call
            // failed.
            redConfirm.set("batchstatus", "");
        }
        SaveServiceHelper.update(redConfirms);
        JSONObject data = new JSONObject();
        data.put("success", errors.isEmpty());
        // success is read before this insert. The arguments are also evaluated first, so
        // errors.size() is still the failure count: 5 bills with 2 failures give 3 and 2.
        errors.add(0, ResManager.loadKDString("成功%1$s张，失败%2$s张", "RedConfirmBillHandleTask_2", "imc-sim-formplugin",
                redConfirms.length - errors.size(), errors.size()));
        data.put("errMsg", String.join("\n", errors));
        return data;
    }

    private static void saveRedInvoice(DynamicObject redConfirm, String invoiceNo) {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoiceno", invoiceNo);
        invoice.set("salertaxno", redConfirm.getString("salertaxno"));
        invoice.set("buyertaxno", redConfirm.getString("buyertaxno"));
        invoice.set("originalinvoiceno", redConfirm.getString("originalinvoiceno"));
        // The confirmation bill takes the red invoice number, which is what BotpHelper's
        // partial-red check looks for on other bills of the same blue invoice.
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        redConfirm.set("invoiceno", invoiceNo);
    }
}
