/*
 * Opens one invoice by its primary key as a read-only bill form in a new main tab.
 */
package kd.imc.sim.formplugin.issuing.control;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class InvoiceQueryControl {

    /** Opens the invoice's page in a new tab, read only. */
    public static void showInvoiceView(AbstractFormPlugin plugin, DynamicObject invoice) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("sim_vatinvoice");
        // VIEW status opens the invoice for reading, not editing.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(invoice.getPkValue());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        plugin.getView().showForm(showParameter);
    }
}
