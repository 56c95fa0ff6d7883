/*
 * Checks and gathers data for reversing blue invoices through red confirmation bills.
 * checkRedConfirmPartRed looks at each given confirmation bill. It loads all confirmation bills
 * with the same original invoice code and number, and throws MsgException at the first bill whose
 * blue invoice is already partly reversed. cancelOrRedArInvoice collects the ids of invoice
 * application bills that issued those invoices and have arconfirm "1". It packs them with their
 * count and the type's name into a JSON object, which RedConfirmBillIssueControl later reads back
 * as billPks.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.enums.CancelRedEum;
import kd.imc.bdm.common.message.exception.MsgException;

import org.apache.commons.lang3.StringUtils;

public class BotpHelper {

    /** Fails when another red confirmation bill of the same blue invoice already has a red invoice. */
    public static void checkRedConfirmPartRed(DynamicObject[] redConfirms) throws MsgException {
        for (DynamicObject redConfirm : redConfirms) {
            QFilter filter = new QFilter("originalinvoicecode", "=", redConfirm.getString("originalinvoicecode"))
                    .and("originalinvoiceno", "=", redConfirm.getString("originalinvoiceno"));
            for (DynamicObject other : BusinessDataServiceHelper.load("sim_red_confirm_bill", "invoiceno", filter.toArray())) {
                // Comparing ids skips the bill itself, so only a different bill with a non-blank
                // invoice number fails the check.
                if (!Objects.equals(other.getPkValue(), redConfirm.getPkValue()) && StringUtils.isNotBlank(other.getString("invoiceno"))) {
                    throw new MsgException(ResManager.loadKDString("红字确认单【%s】的蓝字发票已部分红冲，不能再次红冲",
                            "BotpHelper_0", "imc-bdm-common", redConfirm.getString("number")));
                }
            }
        }
    }

    /** The invoice application bills with confirmed AR that produced the bills' blue invoices. */
    public static JSONObject cancelOrRedArInvoice(DynamicObject[] redConfirms, CancelRedEum type) {
        List<Object> billPks = new ArrayList<>();
        for (DynamicObject redConfirm : redConfirms) {
            QFilter filter = new QFilter("invoicecode", "=", redConfirm.getString("originalinvoicecode"))
                    .and("invoiceno", "=", redConfirm.getString("originalinvoiceno")).and("arconfirm", "=", "1");
            for (DynamicObject bill : BusinessDataServiceHelper.load("sim_original_bill", "arconfirm", filter.toArray())) {
                billPks.add(bill.getPkValue());
            }
        }
        JSONObject param = new JSONObject();
        param.put("billPks", billPks);
        // billPksSize always equals the list length; with no matching bills the object holds an
        // empty list and 0.
        param.put("billPksSize", billPks.size());
        param.put("type", type.name());
        return param;
    }
}
