/*
 * Turns selected match bills into red confirmation bills in two steps. red runs before the
 * operation and cancels it. It then checks that the bills share one org and one invoice type, and
 * opens a confirm box under callback id "red". redConfirmCallBack takes the bill ids, finds each
 * bill's blue invoice by code and number, and builds a confirmation bill that copies the invoice's
 * tax numbers, code and number. A bill is skipped, and named in the final tip, when no invoice
 * matches or a confirmation bill with its derived number already exists.
 */
package kd.imc.sim.formplugin.bill.matchbill.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ViewUtil;

/** Reddens match bills: each gets a red confirmation bill for its blue invoice. */
public class NegativeBillMatchControl {

    /** Stops the operation and, when the bills share org and invoice type, asks for confirmation. */
    public void red(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, DynamicObject[] bills) {
        // The standard operation is always cancelled; the work is done only through the confirm
        // box's callback.
        args.setCancel(true);
        // Org and invoice type are counted separately: bills from orgs 1 and 2 with the same type
        // give an org count of 2 and are refused.
        if (Arrays.stream(bills).map(bill -> bill.getString("orgid")).distinct().count() > 1
                || Arrays.stream(bills).map(bill -> bill.getString("invoicetype")).distinct().count() > 1) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择相同组织、相同发票种类的匹配单进行红冲",
                    "NegativeBillMatchControl_0", "imc-sim-formplugin"));
            return;
        }
        ViewUtil.openNormalConfirm(plugin, ResManager.loadKDString("确定对所选%s张匹配单进行红冲吗？",
                "NegativeBillMatchControl_1", "imc-sim-formplugin", bills.length), "red");
    }

    public void redConfirmCallBack(AbstractFormPlugin plugin, MessageBoxClosedEvent event, Object[] pks) {
        DynamicObject[] matchBills = BusinessDataServiceHelper.load("sim_match_bill", "billno,orgid,invoicecode,invoiceno",
                new QFilter("id", "in", pks).toArray());
        List<DynamicObject> redConfirms = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        for (DynamicObject matchBill : matchBills) {
            // The number comes from the match bill number, so PPD001 gives HZPPD001 and a second
            // run on the same bill finds it and skips that bill.
            String number = "HZ" + matchBill.getString("billno");
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "invoicecode,invoiceno,salertaxno,buyertaxno",
                    new QFilter("invoicecode", "=", matchBill.getString("invoicecode")).and("invoiceno", "=", matchBill.getString("invoiceno")).toArray());
            if (invoice == null || BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "number",
                    new QFilter("number", "=", number).toArray()) != null) {
                skipped.add(matchBill.getString("billno"));
                continue;
            }
            DynamicObject redConfirm = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
            redConfirm.set("number", number);
            redConfirm.set("org", matchBill.get("orgid"));
            // RedConfirmBillHelper reads applicant "2" as a seller application, and the download
            // task uses enteridentity "0" for the seller side. uploadstatus "0" keeps the bill out
            // of the download task's status updates, which touch only "1".
            redConfirm.set("applicant", "2");
            redConfirm.set("enteridentity", "0");
            redConfirm.set("uploadstatus", "0");
            redConfirm.set("salertaxno", invoice.getString("salertaxno"));
            redConfirm.set("buyertaxno", invoice.getString("buyertaxno"));
            redConfirm.set("originalinvoicecode", invoice.getString("invoicecode"));
            redConfirm.set("originalinvoiceno", invoice.getString("invoiceno"));
            redConfirms.add(redConfirm);
        }
        // All new bills are saved in one call after the loop, so the count in the tip equals the
        // number of bills built.
        SaveServiceHelper.save(redConfirms.toArray(new DynamicObject[0]));
        String tip = ResManager.loadKDString("已生成%s张红字确认单", "NegativeBillMatchControl_2", "imc-sim-formplugin", redConfirms.size());
        if (!skipped.isEmpty()) {
            tip += ResManager.loadKDString("，未生成（无蓝字发票或已有红字确认单）：%s", "NegativeBillMatchControl_3", "imc-sim-formplugin",
                    String.join("、", skipped));
        }
        plugin.getView().showTipNotification(tip);
    }
}
