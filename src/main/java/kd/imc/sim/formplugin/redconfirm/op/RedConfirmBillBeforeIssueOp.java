/*
 * Validates red confirmation bills selected for issuing red invoices and hands the prepared data
 * back to the caller. It loads the field keys PropertieUtil returns for "sim_red_confirm_bill".
 * One validator then resolves the organization's seller tax number and requires every bill to
 * share the first bill's organization and applicant and to carry that seller tax number. It also
 * asks BotpHelper to check partial red status and to build the invoices to cancel or red. Values
 * the validator writes into the operate option are read in afterExecuteOperationTransaction and
 * returned as a JSON message.
 */
package kd.imc.sim.formplugin.redconfirm.op;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.enums.CancelRedEum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.TaxUtils;

/**
 * 开立红票校验
 */
public class RedConfirmBillBeforeIssueOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().addAll(PropertieUtil.addFieldKey("sim_red_confirm_bill", true));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                OperateOption option = getOption();
                String orgId = option.getVariableValue("org");
                // Long.parseLong throws if the "org" variable is missing or not numeric, which
                // stops validation before any bill is read.
                SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(Long.parseLong(orgId));
                String taxNo = saleInfo.getSaleTaxNo();

                getOption().setVariableValue("salertaxno", taxNo);
                // The first selected bill sets the organization and applicant that every other
                // bill must match.
                String applicantFirst = dataEntities[0].getDataEntity().getString("applicant");
                String orgFirst = dataEntities[0].getDataEntity().getString("org");
                //账号list
                Set<String> accountSet = new HashSet<>(4);
                DynamicObject[] redConfirms = new DynamicObject[dataEntities.length];
                for (int i = 0; i < dataEntities.length; i++) {
                    DynamicObject redConfirm = dataEntities[i].getDataEntity();
                    accountSet.add(redConfirm.getString("account"));
                    //只有同一个组织并且是同一个申请方的数据 才支持批量提交开票
                    if (!redConfirm.getString("org").equals(orgFirst)
                            || !redConfirm.getString("applicant").equals(applicantFirst)) {
                        addErrorMessage(dataEntities[i],
                                ResManager.loadKDString("只支持选择相同组织，和相同申请方的红字确认单进行批量红冲,请重新选择",
                                        "RedConfirmBillBeforeIssueOp_0", "imc-sim-formplugin"));
                    }
                    // Unlike the revoke and confirm checks, this compares tax numbers exactly,
                    // including case.
                    if (!saleInfo.getSaleTaxNo().equals(redConfirm.getString("salertaxno"))) {
                        addErrorMessage(dataEntities[i],
                                ResManager.loadKDString("组织关联税号与该红字确认单税号不一致，不能进行红冲操作",
                                        "RedConfirmBillBeforeIssueOp_1", "imc-sim-formplugin"));
                    }
                    redConfirms[i] = redConfirm;
                }
                // A MsgException from the partial red check is rethrown as KDBizException with its
                // message. That ends the whole validation instead of marking a single bill, so the
                // steps below are not reached.
                try {
                    BotpHelper.checkRedConfirmPartRed(redConfirms);
                } catch (MsgException me) {
                    throw new KDBizException(me.getErrorMsg());
                }
                JSONObject param = BotpHelper.cancelOrRedArInvoice(redConfirms, CancelRedEum.ISSUE_RED_CONFIRM);
                // 批量操作时将需要红冲的单据信息通过操作选项回传
                Integer billPksSize = param.getInteger("billPksSize");
                // The JSON is stored only for a batch: with three bills and billPksSize 2 it is
                // kept, but a single bill never stores it, whatever the size.
                if (redConfirms.length > 1 && billPksSize > 0) {
                    option.setVariableValue("cancelOrRedArInvoiceBillPks", param.toJSONString());
                }

                getOption().setVariableValue("account", accountSet.size() == 1 ? (String) accountSet.toArray()[0] : "");
            }
        });
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        JSONObject json = new JSONObject();
        json.put("taxNo", operateOption.getVariableValue("salertaxno"));
        json.put("org", operateOption.getVariableValue("org"));
        json.put("account", operateOption.getVariableValue("account"));
        // The key exists only when the validator stored it for a batch.
        if(operateOption.containsVariable("cancelOrRedArInvoiceBillPks")){
            json.put("cancelOrRedArInvoiceBillPks", operateOption.getVariableValue("cancelOrRedArInvoiceBillPks"));
        }
        operationResult.setMessage(json.toJSONString());
    }
}
