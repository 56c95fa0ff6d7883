package kd.imc.sim.formplugin.redconfirm.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class RedConfirmBillHelper {

    /** The applicant's tax number: the seller's when the seller applied ("2"), else the buyer's. */
    public static String getApplyTaxNo(DynamicObject redConfirm) {
        return "2".equals(redConfirm.getString("applicant")) ? redConfirm.getString("salertaxno") : redConfirm.getString("buyertaxno");
    }
}
