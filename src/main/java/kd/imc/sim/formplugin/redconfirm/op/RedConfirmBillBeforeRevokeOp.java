/*
 * Adds a revoke validator after the base batch validator. For each bill whose upload status is
 * "1", it checks three things: the organization tax number stored as "salertaxno" is the bill's
 * buyer or seller, the enterprise identity allows revoking from that side, and the confirmation
 * status equals the first selected bill's. Unless the tax number is on the lqpt channel, it also
 * rejects not-confirmed and all-confirmed bills that have no original invoice code. Every failed
 * check adds its own message, so one bill can collect several.
 */
package kd.imc.sim.formplugin.redconfirm.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;

/**
 * 红字确认单撤销前校验
 */
public class RedConfirmBillBeforeRevokeOp extends AbstractRedConfirmBillBatchOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                String taxNo = getOption().getVariableValue("salertaxno");
                // The channel is decided once from the organization tax number, so it turns the
                // original invoice code checks on or off for every bill alike.
                boolean lqptChannel = EnterpriseHelper.isLqptChannel(taxNo);
                // The first selected bill sets the baseline status even if it is not uploaded and
                // so is not checked itself.
                String firstConfirmStatus = this.dataEntities[0].getDataEntity().getString("confirmstatus");
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject redConfirm = dataEntity.getDataEntity();
                    //只校验已上传的单据
                    if (!"1".equals(redConfirm.getString("uploadstatus")))
                        continue;

                    String redConfirmBillNo = redConfirm.getString("number");
                    String confirmStatus = redConfirm.getString("confirmstatus");
                    String confirmDesc = RedConfirmStatusEnum.getDescByBillCode(confirmStatus);

                    //校验选取的数据是否为本企业作为购方或销方的数据
                    if (!StringUtils.equalsIgnoreCase(redConfirm.getString("buyertaxno"), taxNo)
                            && !StringUtils.equalsIgnoreCase(redConfirm.getString("salertaxno"), taxNo)) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("组织关联税号与红字确认单的购方、销方信息不一致，不能进行【撤销】操作",
                                        "RedConfirmBillBeforeRevokeOp_0", "imc-sim-formplugin"));
                    } else {
                        // enteridentity is compared as text with "0" and "1". With "0" the
                        // organization tax number must match the seller, with "1" it must match
                        // the buyer, and any other value adds no error here. For example, identity
                        // "0" on a bill whose buyer tax number is the organization's gives message
                        // _1.
                        String enterIdentity = redConfirm.getString("enteridentity");
                        if (StringUtils.equals(enterIdentity, "0")) {
                            if (!StringUtils.equalsIgnoreCase(taxNo, redConfirm.getString("salertaxno"))) {
                                addErrorMessage(dataEntity,
                                        ResManager.loadKDString("红字确认单【%1$s】状态为【%2$s】,本企业为【购方】,不可【撤销】",
                                                "RedConfirmBillBeforeRevokeOp_1", "imc-sim-formplugin",
                                                redConfirmBillNo, confirmDesc));
                            }
                        } else if (StringUtils.equals(enterIdentity, "1")) {
                            if (!StringUtils.equalsIgnoreCase(taxNo, redConfirm.getString("buyertaxno"))) {
                                addErrorMessage(dataEntity,
                                        ResManager.loadKDString("红字确认单【%1$s】状态为【%2$s】,本企业为【销方】,不可【撤销】",
                                                "RedConfirmBillBeforeRevokeOp_2", "imc-sim-formplugin",
                                                redConfirmBillNo, confirmDesc));
                            }
                        }
                    }

                    // This check runs even after an identity error, so a bill can get both
                    // messages; the comparison with the first bill is case-sensitive.
                    if (!firstConfirmStatus.equals(redConfirm.getString("confirmstatus"))) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("请选择【确认状态】不为空且一致的红字确认单进行【撤销】操作",
                                        "RedConfirmBillBeforeRevokeOp_3", "imc-sim-formplugin",
                                        redConfirmBillNo, confirmDesc));
                    }

                    // On the lqpt channel the remaining checks are skipped and the loop moves on
                    // to the next bill.
                    if (lqptChannel) {
                        continue;
                    }

                    //未确认且原发票代码为空时不可撤销
                    if (StringUtils.equals(confirmStatus, RedConfirmStatusEnum.NO_CONFIRM.getBillCode())
                            && StringUtils.isBlank(redConfirm.getString("originalinvoicecode"))) {
                        // The not-confirmed and all-confirmed checks use the same message key _4,
                        // so their texts differ only by the status argument.
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("红字确认单【%1$s】状态为【%2$s】,不可【撤销】",
                                        "RedConfirmBillBeforeRevokeOp_4", "imc-sim-formplugin",
                                        redConfirmBillNo, confirmDesc));
                    }

                    //购方、销方均已确认且原发票代码为空时不可撤销
                    if (StringUtils.equals(confirmStatus, RedConfirmStatusEnum.ALL_CONFIRM.getBillCode())
                            && StringUtils.isBlank(redConfirm.getString("originalinvoicecode"))) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("红字确认单【%1$s】状态为【%2$s】,不可【撤销】",
                                        "RedConfirmBillBeforeRevokeOp_4", "imc-sim-formplugin",
                                        redConfirmBillNo, confirmDesc));
                    }
                }
            }
        });
    }
}
