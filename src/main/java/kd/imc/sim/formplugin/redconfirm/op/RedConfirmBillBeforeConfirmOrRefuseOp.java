/*
 * Adds a second validator, after the base batch validator, for confirming or refusing red
 * confirmation bills. It checks only bills whose upload status is "1", and each must have the same
 * confirmation status as the first selected bill. For seller-confirm or buyer-confirm status, it
 * then compares the matching party's tax number with the first bill's and with the organization
 * tax number the base validator stored as "salertaxno". Each failed check adds its own message to
 * that bill, so one bill can collect several.
 */
package kd.imc.sim.formplugin.redconfirm.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;

public class RedConfirmBillBeforeConfirmOrRefuseOp extends AbstractRedConfirmBillBatchOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // The "statusDescription" option variable must be set by the caller; every "中" is
                // removed from it and the rest fills the operation name in the messages.
                String tipMsg = getOption().getVariableValue("statusDescription").replace("中", "");
                String taxNo = getOption().getVariableValue("salertaxno");
                // Reference values come from the first selected bill whether or not it is
                // uploaded, so a non-uploaded first bill still sets the baseline that uploaded
                // bills are compared with.
                String firstConfirmStatus = this.dataEntities[0].getDataEntity().getString("confirmstatus");
                String firstSalerTaxNo = this.dataEntities[0].getDataEntity().getString("salertaxno");
                String firstBuyerTaxNo = this.dataEntities[0].getDataEntity().getString("buyertaxno");
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject redConfirm = dataEntity.getDataEntity();
                    //只校验已上传的单据
                    if (!"1".equals(redConfirm.getString("uploadstatus"))) {
                        // Bills that are not uploaded get no check from this validator, though
                        // they can still fail the base validator.
                        continue;
                    }

                    String redConfirmBillNo = redConfirm.getString("number");
                    String confirmStatus = redConfirm.getString("confirmstatus");
                    // This value is used only as a message argument.
                    String confirmDesc = RedConfirmStatusEnum.getDescByBillCode(confirmStatus);
                    //状态不一致时则校验不通过
                    if (!firstConfirmStatus.equals(redConfirm.getString("confirmstatus"))) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("请选择【确认状态】不为空且一致的红字确认单进行【撤销】操作",
                                        "RedConfirmBillBeforeConfirmOrRefuseOp_0", "imc-sim-formplugin",
                                        redConfirmBillNo, confirmDesc));
                    }
                    //校验销方、购方
                    if (StringUtils.equals(confirmStatus, RedConfirmStatusEnum.SELLER_CONFIRM.getBillCode())) {
                        if (!StringUtils.equals(firstSalerTaxNo, redConfirm.getString("salertaxno"))) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("请选择销方信息一致的红字确认单数据进行【%s】操作",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_1", "imc-sim-formplugin", tipMsg));
                        }
                        if (!StringUtils.equalsIgnoreCase(redConfirm.getString("salertaxno"), taxNo)) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("组织关联税号与红字确认单的销方信息不一致，不能进行【%s】操作",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_2", "imc-sim-formplugin",
                                            tipMsg));
                        }
                        if (!StringUtils.equalsIgnoreCase(taxNo, redConfirm.getString("salertaxno"))) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("红字确认单状态为【%1$s】,本企业为【购方】,不可【%2$s】",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_3", "imc-sim-formplugin",
                                            confirmDesc, tipMsg));
                        }
                    }
                    else if (StringUtils.equals(confirmStatus, RedConfirmStatusEnum.BUYER_CONFIRM.getBillCode())) {
                        if (!StringUtils.equals(firstBuyerTaxNo, redConfirm.getString("buyertaxno"))) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("请选择购方信息一致的红字确认单数据进行【%s】操作",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_4", "imc-sim-formplugin", tipMsg));
                        }
                        if (!StringUtils.equalsIgnoreCase(redConfirm.getString("buyertaxno"), taxNo)) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("组织关联税号与红字确认单的购方信息不一致，不能进行【%s】操作",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_5", "imc-sim-formplugin", tipMsg));
                        }
                        if (!StringUtils.equalsIgnoreCase(taxNo, redConfirm.getString("buyertaxno"))) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("红字确认单状态为【%1$s】,本企业为【销方】,不可【%2$s】",
                                            "RedConfirmBillBeforeConfirmOrRefuseOp_6", "imc-sim-formplugin",
                                            confirmDesc, tipMsg));
                        }
                    }
                }
            }
        });
    }
}
