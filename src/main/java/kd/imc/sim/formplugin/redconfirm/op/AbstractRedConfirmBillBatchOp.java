/*
 * Loads a fixed set of red confirmation bill fields, validates the selected bills, and returns a
 * JSON message to the caller. The validator parses the operating organization from the "org"
 * option variable and resolves its seller tax number. It rejects each bill whose batch status
 * contains "中" while a cache entry, keyed by the bill's applying tax number plus
 * "batchSyncOperate", is non-blank. It stores "salertaxno" and "account" in the operate option,
 * and afterExecuteOperationTransaction reads them back, so validation must run first. Subclasses
 * call super.onAddValidators, which adds this validator before theirs, and their validators read
 * the "salertaxno" it stores.
 */
package kd.imc.sim.formplugin.redconfirm.op;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.formplugin.redconfirm.helper.RedConfirmBillHelper;

/**
 * 红字确认单批量操作抽象基类
 */
public class AbstractRedConfirmBillBatchOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These keys are added to the fields loaded for each bill, so the validators below can
        // read them through getString.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("confirmstatus");
        fieldKeys.add("number");
        fieldKeys.add("originalinvoicecode");
        fieldKeys.add("salertaxno");
        fieldKeys.add("buyertaxno");
        fieldKeys.add("enteridentity");
        fieldKeys.add("batchstatus");
        fieldKeys.add("applicant");
        fieldKeys.add("account");
        fieldKeys.add("uploadstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //根据操作组织获取税号，并校验单据是否处于同步中
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                OperateOption option = getOption();
                // Long.parseLong throws if the "org" variable is missing or not numeric, which
                // fails the validation before any bill is checked.
                String orgId = option.getVariableValue("org");
                SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(Long.parseLong(orgId));
                String taxNo = saleInfo.getSaleTaxNo();
                getOption().setVariableValue("salertaxno", taxNo);
                Set<String> accountSet = new HashSet<>(4);
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject redConfirm = dataEntity.getDataEntity();
                    // 校验单据是否处于同步中状态
                    String batchStatus = redConfirm.getString("batchstatus");
                    // A status containing "中" is an error only while the cache entry for the
                    // applying tax number is non-blank; with no entry the bill passes.
                    if (batchStatus.contains("中")) {
                        String applyTaxNo = RedConfirmBillHelper.getApplyTaxNo(redConfirm);
                        String batchSyncOperate = CacheHelper.get(applyTaxNo + "batchSyncOperate");
                        if (StringUtils.isNotBlank(batchSyncOperate)) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("红字确认单【%1$s】的状态为[%2$s]，请稍后再试",
                                            "AbstractRedConfirmBillBatchOp_0", "imc-sim-formplugin",
                                            redConfirm.getString("number"), batchStatus));
                        }
                    }
                    //账号list
                    accountSet.add(redConfirm.getString("account"));
                }
                // The account is passed on only when there is one distinct value, otherwise an
                // empty string: accounts A, A give "A", while accounts A, B give "".
                getOption().setVariableValue("account", accountSet.size() == 1 ? (String) accountSet.toArray()[0] : "");
            }
        });
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // statusDescription is not set in this class; it holds whatever the caller put in the
        // option.
        String statusDescription = operateOption.getVariableValue("statusDescription");
        String taxNo = operateOption.getVariableValue("salertaxno");
        JSONObject json = new JSONObject();

        json.put("statusDescription", statusDescription);
        json.put("taxNo", taxNo);
        json.put("account", operateOption.getVariableValue("account"));

        operationResult.setMessage(json.toJSONString());
    }

}
