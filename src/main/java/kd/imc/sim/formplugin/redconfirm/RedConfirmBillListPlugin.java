/*
 * Drives the list page of red confirmation bills ("sim_red_confirm_bill"). Before toolbar buttons
 * act, it runs a risk-control check and a tax login check on the selected rows. Before operations
 * it stores the org and an in-progress status text as operation variables. After batch operations
 * it reads the operation message as JSON and either opens an account dialog, runs the batch
 * directly, or passes the JSON to RedConfirmBillIssueControl. Dialog and message-box callbacks
 * route each result onward, and the page cache holds the pending red-issue JSON between the
 * confirm box and its answer.
 */
package kd.imc.sim.formplugin.redconfirm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.constant.RiskControlRecordConstant;
import kd.imc.sim.common.dto.RedConfirmBillHandleRequest;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.formplugin.issuing.control.InvoiceQueryControl;
import kd.imc.sim.formplugin.redconfirm.control.RedConfirmBillIssueControl;
import kd.imc.sim.formplugin.redconfirm.op.RedConfirmBillOp;
import kd.imc.sim.formplugin.redconfirm.task.RedConfirmBillHandleTask;
import kd.imc.sim.formplugin.risk.control.BillRiskControlService;
import kd.imc.sim.schedule.AbstractJobTask;
import kd.imc.sim.schedule.redconfirm.RedConfirmBillDownloadTask;

import org.apache.commons.lang3.StringUtils;

public class RedConfirmBillListPlugin extends AbstractListPlugin {

    private static Log LOGGER = LogFactory.getLog(RedConfirmBillListPlugin.class);

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        IListView view = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        // With no rows selected, both the risk check and the login check below are skipped.
        if (selectedRows.size() == 0) {
            return;
        }
        String itemKey = evt.getItemKey();
        //风控检查
        if ("btn_submit".equals(itemKey) || "btn_confirm".equals(itemKey) || "btn_red".equals(itemKey)) {
            // The risk check applies only to submit, confirm and red.
            Object[] idArr = selectedRows.getPrimaryKeyValues();
            RiskControlRecordConstant.ExecuteActionEnum executeAction = RiskControlRecordConstant.ExecuteActionEnum.getExecuteActionEnumByButtonKey(itemKey);
            // A true result cancels the click. The callback id carries the button key, so
            // confirmCallBack can strip the prefix and replay the click after the user confirms.
            boolean antiReplayControlFlag = BillRiskControlService.riskControl(idArr, "sim_red_confirm_bill", executeAction, this, "risk_control_check_" + itemKey);
            if (antiReplayControlFlag) {
                evt.setCancel(true);
                return;
            }
        }

        //登录检查
        if ("btn_submit".equals(evt.getItemKey())
                || "btn_revoke".equals(evt.getItemKey())
                || "btn_confirm".equals(evt.getItemKey())
                || "btn_refuse".equals(evt.getItemKey())) {
            // Red is not login-checked here, while revoke and refuse are login-checked but not
            // risk-checked.
            checkLogin(evt, evt.getItemKey());
        }
    }

    /**
     * Reloads the selected bills and asks AllEleServiceHelper whether the relevant tax number must
     * log in first; if so, the click is cancelled.
     */
    private void checkLogin(BeforeItemClickEvent evt, String key) {
        LOGGER.info("确认、撤销、拒绝都需要进行登录检测...");
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        if (selectedRows.size() == 0) {
            return;
        }
        // confirmstatus is loaded along with the tax fields so that
        // RedConfirmBillOp.getConfirmTaxNo can read it from the loaded object.
        String fields = String.join(",", "salertaxno", "applicant", "buyertaxno", "confirmstatus");
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", fields,
                new QFilter("id", "in", selectedRows.getPrimaryKeyValues()).toArray());
        HashSet<String> taxNos = new HashSet<>();
        // Fills taxNos with the applicant-side tax number of every row and returns the last row's
        // value.
        String taxNo = getApplyTaxNo(redConfirms, taxNos);
        if ("btn_confirm".equals(key) || "btn_refuse".equals(key)) {
            // For confirm and refuse, the tax number sent to the login check comes from the first
            // loaded bill only. The same-tax-number check below still uses the applicant tax
            // numbers.
            taxNo = RedConfirmBillOp.getConfirmTaxNo(redConfirms[0]);
        }
        // When the rows span, for example, two applicant tax numbers, the set has size 2, so the
        // tip is shown and the method returns before the login check.
        if (taxNos.size() != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择同一税号进行操作", "RedConfirmBillListPlugin_1", "imc-sim-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put("salertaxno", taxNo);
        // The tax number is passed under the "salertaxno" key whichever side it came from. The
        // clicked key is kept so that the login callback runs the same operation.
        getPageCache().put("loginItemKey", key);
        if (AllEleServiceHelper.isNeedLogin(this, params)) {
            evt.setCancel(true);
        }
    }

    /**
     * The applicant value "2" picks the seller tax number; any other value picks the buyer's.
     * Example: one row with applicant "2" and salertaxno A, plus one row with applicant "1" and
     * buyertaxno A, give the set {A} and return A. An empty array returns "".
     */
    private String getApplyTaxNo(DynamicObject[] redConfirms, HashSet<String> taxNos) {
        String applyTaxNo = "";
        for (DynamicObject redConfirmBill : redConfirms) {
            String taxNo;
            if ("2".equals(redConfirmBill.getString("applicant"))) {
                taxNo = redConfirmBill.getString("salertaxno");
            } else {
                taxNo = redConfirmBill.getString("buyertaxno");
            }
            taxNos.add(taxNo);
            applyTaxNo = taxNo;
        }
        return applyTaxNo;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        Map<String, Object> map = new HashMap<>(4);
        // Uses the first selected main org, or the current request's org when none is selected.
        Long orgId = CollectionUtils.isEmpty(selectedMainOrgIds) ? Long.valueOf(RequestContext.get().getOrgId()) : selectedMainOrgIds.get(0);
        map.put("org", orgId);
        if ("btn_add".equals(evt.getItemKey())) {
            ViewUtil.openDialog(this, map, "sim_red_confirm_bill_add", "sim_red_confirm_bill_add");
        } else if ("btn_download".equals(evt.getItemKey())
                || "btn_update_head".equals(evt.getItemKey())) {
            // The flag tells the shared download dialog whether it is updating statuses or
            // downloading. Only the update mode gets a title; download passes an empty one.
            map.put("updateHead", "btn_update_head".equals(evt.getItemKey()));
            ViewUtil.openDialog(this, "btn_update_head".equals(evt.getItemKey()) ? ResManager.loadKDString("红字确认单状态更新", "RedConfirmBillListPlugin_2", "imc-sim-formplugin", new Object[0]) : "", map, "sim_red_confirm_bill_down", "sim_red_confirm_bill_down");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        FormOperate operate = (FormOperate) args.getSource();
        List<Long> selectedMainOrgIds = this.getSelectedMainOrgIds();
        Long orgId = CollectionUtils.isEmpty(selectedMainOrgIds) ? Long.valueOf(RequestContext.get().getOrgId()) : selectedMainOrgIds.get(0);
        // The org is passed as a string, so operation-side code reads it as text.
        operate.getOption().setVariableValue("org", String.valueOf(orgId));
        String operateKey = operate.getOperateKey();
        String statusDescription = getStatusDescription(operateKey);
        // Set for every operation; it is "" for keys that getStatusDescription does not map.
        operate.getOption().setVariableValue("statusDescription", statusDescription);
        if (StringUtils.isNotBlank(statusDescription) || "btn_red".equals(operateKey)) {
            // Batch size "0" is set only for the four batch keys and btn_red; other operations
            // keep the default batching.
            operate.getOption().setVariableValue("batchop_batchsize", "0");
        }
    }

    /**
     * Maps each batch operation key to the in-progress text that executeBatchOperate later writes
     * into batchstatus.
     */
    private String getStatusDescription(String operateKey) {
        String statusDescription = "";
        switch (operateKey) {
            case "batch_submit":
                statusDescription = "录入中";
                break;
            case "batch_revoke":
                statusDescription = "撤销中";
                break;
            case "batch_confirm":
                statusDescription = "确认中";
                break;
            case "batch_refuse":
                statusDescription = "拒绝中";
                break;
            default:
                break;
        }
        return statusDescription;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "batch_submit":
            case "batch_revoke":
            case "batch_confirm":
            case "batch_refuse":
            case "btn_red":
                // The framework message is suppressed because this method shows its own tip or
                // moves on to the next dialog.
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                operationResult.setShowMessage(false);
                if (!operationResult.isSuccess()) {
                    getView().showTipNotification(OperationConstant.getErrorMsg(operationResult));
                    return;
                }
                String message = operationResult.getMessage();
                // A successful operation's message is parsed as a JSON object. operateKey and the
                // succeeded ids are added so that later dialogs and executeBatchOperate know what
                // to run and on which rows.
                JSONObject json = JSONObject.parseObject(message);
                json.put("operateKey", afterDoOperationEventArgs.getOperateKey());
                json.put("pkIds", operationResult.getSuccessPkIds());
                if ("btn_red".equals(afterDoOperationEventArgs.getOperateKey())) {
                    // When this key is present, the JSON is parked in the page cache and a confirm
                    // box opens with callback id "cancelOrRedArInvoice". confirmCallBack reads the
                    // JSON back on Yes.
                    if (json.containsKey("cancelOrRedArInvoiceBillPks")) {
                        getPageCache().put("cancelOrRedArInvoiceBillPks", json.toJSONString());
                        ViewUtil.openNormalConfirm(this, ResManager.loadKDString("开票申请单已确认应收，红冲发票将冲销开票申请单所关联的财务应收单，是否继续？", "RedConfirmBillListPlugin_55", "imc-sim-formplugin", new Object[0]), "cancelOrRedArInvoice");
                    } else {
                        new RedConfirmBillIssueControl().handlerRedConfirmIssue(this, json);
                    }
                } else {
                    // taxNo comes from the operation's JSON. When EnterpriseHelper.isLqptChannel
                    // is false, the account dialog opens, and its close callback
                    // (sim_red_coinfirm_account) resumes the batch.
                    if (!EnterpriseHelper.isLqptChannel(json.getString("taxNo"))) {
                        ViewUtil.openDialog(this, json, "sim_red_coinfirm_account", "sim_red_coinfirm_account");
                        return;
                    }
                    //乐企通道，直接执行批量操作
                    executeBatchOperate(json);
                }
                break;
            case "rollback":
                // After rollback, the list is refreshed to show the changed rows.
                this.getView().invokeOperation("refresh");
                break;
            case "trackup":
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    // Tracking uses the rows selected at this moment, not the ids in the operation
                    // result.
                    BillHelper.trackup(this, "sim_red_confirm_bill", ((IListView) this.getView()).getSelectedRows().getPrimaryKeyValues());
                }
                break;
            default:
                break;

        }
    }

    private void executeBatchOperate(JSONObject json) {
        // Turns the batch key into a button key, for example "batch_confirm" becomes
        // "btn_confirm".
        String operateKey = "btn_" + json.getString("operateKey").replace("batch_", "");
        String statusDescription = json.getString("statusDescription");
        String taxNo = json.getString("taxNo");
        JSONArray pkIds = json.getJSONArray("pkIds");
        RedConfirmBillHandleRequest request = new RedConfirmBillHandleRequest(operateKey, pkIds.toArray(), statusDescription, json.getString("account"));
        //更新批量处理状态
        DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", "batchstatus",
                new QFilter("id", "in", pkIds).toArray());
        // Each bill's batchstatus is set to the in-progress text. The rows are saved before the
        // task is dispatched.
        for (DynamicObject redConfirm : redConfirms) {
            redConfirm.set("batchstatus", statusDescription);
        }
        // Stores a cache entry keyed by the tax number plus "batchSyncOperate".
        CacheHelper.put(taxNo + "batchSyncOperate", "id", 300);
        SaveServiceHelper.update(redConfirms);
        RedConfirmBillHandleTask.dispatchTask(this, request);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        // Only clicks on the invoiceno column are handled; the default link action is cancelled.
        if ("invoiceno".equals(args.getFieldName())) {
            args.setCancel(true);
            BillList billList = (BillList) this.getView().getControl("billlistap");
            ListSelectedRow row = billList.getCurrentSelectedRowInfo();
            DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), "sim_red_confirm_bill", "invoiceno");
            // Matches an invoice with an empty invoice code and the bill's invoice number. If none
            // is found, nothing is shown.
            QFilter qFilter = new QFilter("invoicecode", "=", "").and("invoiceno", "=", redConfirmBill.getString("invoiceno"));
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"),
                    qFilter.toArray());
            if (null != invoice) {
                // Reloads the matched invoice by primary key as a full object before showing it.
                invoice = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
                InvoiceQueryControl.showInvoiceView(this, invoice);
            }
        }
    }

    /**
     * Handles message-box answers. Anything other than Yes stops here.
     */
    public void confirmCallBack(MessageBoxClosedEvent e) {
        MessageBoxResult result = e.getResult();
        if (!MessageBoxResult.Yes.equals(result)) {
            return;
        }
        String callBackId = e.getCallBackId();
        if ("cancelOrRedArInvoice".equals(callBackId)) {
            // Resumes red issuing with the JSON parked by afterDoOperation.
            new RedConfirmBillIssueControl().handlerRedConfirmIssue(this, JSONObject.parseObject(getPageCache().get("cancelOrRedArInvoiceBillPks")));
        } else if (callBackId.startsWith("risk_control_check_")) {
            //风控二次确认
            String key = callBackId.substring(callBackId.indexOf("risk_control_check_") + "risk_control_check_".length());
            // The risk record is unlocked before the click is replayed through beforeItemClick.
            // The replay runs the risk and login checks again, and the operation the button is
            // bound to is invoked only if neither check cancels it.
            BillRiskControlService.unlockRiskRecord(this);
            BeforeItemClickEvent evt = new BeforeItemClickEvent(new Object(), key, key);
            beforeItemClick(evt);
            if (!evt.isCancel()) {
                getView().invokeOperation("btn_red".equals(key) ? key : key.replace("btn_", "batch_"));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Closing the bill page or the issue page refreshes the list, whether or not data came
        // back.
        if ("sim_red_confirm_bill".equals(closedCallBackEvent.getActionId())
                || "sim_red_confirmbill_issue".equals(closedCallBackEvent.getActionId())) {
            getView().invokeOperation("refresh");
            return;
        }

        // Every other dialog acts only when it returns data, so closing it without data does
        // nothing.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }

        switch (closedCallBackEvent.getActionId()) {
            case "sim_red_confirm_bill_add":
                // The add dialog returns the custom parameters for the new bill page.
                Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                openRedConfirmAddPage(this, returnData);
                break;
            case "bdm_tax_login":
                // After a login, the operation of the button that triggered the login check is invoked.
                getView().invokeOperation(getPageCache().get("loginItemKey").replace("btn_", "batch_"));
                break;
            case "sim_red_confirm_bill_down":
                AllEleRedConfirmDownLoadRequestDTO request = (AllEleRedConfirmDownLoadRequestDTO) closedCallBackEvent.getReturnData();
                // The task title follows the updateHead flag set in itemClick.
                new RedConfirmBillDownloadTask().dispatchTask(this, request, request.getUpdateHead() ? "红字确认单状态更新" : "红字确认单下载");
                break;
            case "dispatchTask":
                AbstractJobTask.dispatchTaskCloseCallback(this, closedCallBackEvent.getReturnData());
                break;
            case "dispatchTaskRedConfirm":
                dispatchRedConfirmCallBack(closedCallBackEvent.getReturnData());
                break;
            case "sim_red_coinfirm_account":
                // The account dialog returns the JSON built in afterDoOperation. btn_red goes to
                // executeBatchRed; the batch keys go to executeBatchOperate.
                JSONObject json = (JSONObject) closedCallBackEvent.getReturnData();
                if ("btn_red".equals(json.getString("operateKey"))) {
                    new RedConfirmBillIssueControl().executeBatchRed(this, json);
                } else {
                    executeBatchOperate(json);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects a map whose "taskinfo" entry is a serialized TaskInfo. Nothing is shown until the
     * task has ended and has data.
     */
    private void dispatchRedConfirmCallBack(Object returnData) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        String taskInfoStr = (String) result.get("taskinfo");
        if (StringUtils.isNotBlank(taskInfoStr)) {
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            if (taskInfo.isTaskEnd() && StringUtils.isNotBlank(taskInfo.getData())) {
                Map<String, Object> data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
                Boolean success = (Boolean) data.get("success");
                if (success) {
                    // On success, the errMsg field is shown as a success notice for 6000 ms and
                    // the list is refreshed; on failure, it is shown as an error.
                    getView().showSuccessNotification((String) data.get("errMsg"), 6000);
                    getView().invokeOperation("refresh");
                } else {
                    getView().showErrorNotification((String) data.get("errMsg"));
                }
            }
        }
    }

    /**
     * Opens a new red confirmation bill in a new main tab with the given parameters. The close
     * callback uses the "sim_red_confirm_bill" action id, so when that is this plugin,
     * closedCallBack refreshes the list.
     */
    public static void openRedConfirmAddPage(AbstractFormPlugin that, Map<String, Object> returnData) {
        BillShowParameter listParam = new BillShowParameter();
        listParam.setStatus(OperationStatus.ADDNEW);
        listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listParam.setFormId("sim_red_confirm_bill");
        listParam.setCloseCallBack(new CloseCallBack(that, "sim_red_confirm_bill"));
        listParam.setCustomParams(returnData);
        that.getView().showForm(listParam);
    }
}
