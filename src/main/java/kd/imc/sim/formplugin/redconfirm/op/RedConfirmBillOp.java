package kd.imc.sim.formplugin.redconfirm.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;

public class RedConfirmBillOp {

    /** The tax number of the side that must confirm: the seller while the seller confirms, else the buyer. */
    public static String getConfirmTaxNo(DynamicObject redConfirm) {
        if (RedConfirmStatusEnum.SELLER_CONFIRM.getBillCode().equals(redConfirm.getString("confirmstatus"))) {
            return redConfirm.getString("salertaxno");
        }
        return redConfirm.getString("buyertaxno");
    }
}
