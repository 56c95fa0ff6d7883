/*
 * Traces bills back to their blue invoices. It loads the given bills' original invoice code and
 * number and finds the matching sim_vatinvoice records. It then opens them all in one filtered
 * list tab, or shows a tip when none match.
 */
package kd.imc.sim.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.ViewUtil;

public class BillHelper {

    /** Opens the blue invoices of the given bills, found by their original invoice code and number. */
    public static void trackup(AbstractFormPlugin plugin, String entityName, Object[] pks) {
        // A LinkedHashSet keeps first-found order and holds each invoice once: two bills on the
        // same invoice yield one id.
        Set<Object> invoiceIds = new LinkedHashSet<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(entityName, "originalinvoicecode,originalinvoiceno",
                new QFilter("id", "in", pks).toArray())) {
            // Code and number together identify an invoice; a bill whose original fields match no
            // invoice adds no id.
            QFilter filter = new QFilter("invoicecode", "=", bill.getString("originalinvoicecode"))
                    .and("invoiceno", "=", bill.getString("originalinvoiceno"));
            for (DynamicObject invoice : BusinessDataServiceHelper.load("sim_vatinvoice", "invoiceno", filter.toArray())) {
                invoiceIds.add(invoice.getPkValue());
            }
        }
        if (invoiceIds.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("未找到关联的蓝字发票", "BillHelper_0", "imc-sim-formplugin"));
            return;
        }
        ViewUtil.openTrackListPage(plugin, "sim_vatinvoice", invoiceIds);
    }
}
