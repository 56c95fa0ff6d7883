/*
 * Runs as a background job over the bills the tax platform lists for the request's tax number,
 * matching local bills by number. In update mode it copies the platform's confirm status onto
 * stored bills that are uploaded and whose status differs. Otherwise it creates the bills not yet
 * stored. Each change is saved at once and counted, and the count goes into the success message.
 */
package kd.imc.sim.schedule.redconfirm;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.schedule.AbstractJobTask;
import taxplatform.TaxPlatform;

/** Downloads a tax number's red confirmation bills from the tax platform, or updates the statuses of the uploaded ones. */
public class RedConfirmBillDownloadTask extends AbstractJobTask {
    private AllEleRedConfirmDownLoadRequestDTO request;

    /**
     * The request must be set before dispatch, because execute reads it when the job runs.
     */
    public void dispatchTask(AbstractFormPlugin plugin, AllEleRedConfirmDownLoadRequestDTO request, String title) {
        this.request = request;
        dispatch(plugin, title, "dispatchTask");
    }

    @Override
    protected JSONObject execute() {
        int count = 0;
        for (Map<String, Object> platformBill : TaxPlatform.bills(request.getTaxNo())) {
            DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "confirmstatus,uploadstatus",
                    new QFilter("number", "=", platformBill.get("number")).toArray());
            if (request.getUpdateHead()) {
                // Bills with uploadstatus other than "1" keep their local status in update mode.
                if (redConfirm != null && "1".equals(redConfirm.getString("uploadstatus"))
                        && !redConfirm.getString("confirmstatus").equals(platformBill.get("confirmstatus"))) {
                    redConfirm.set("confirmstatus", platformBill.get("confirmstatus"));
                    SaveServiceHelper.update(new DynamicObject[]{redConfirm});
                    count++;
                }
            } else if (redConfirm == null) {
                DynamicObject newBill = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
                // Every platform field is copied as is; org, uploadstatus and enteridentity then
                // override their values.
                platformBill.forEach(newBill::set);
                newBill.set("org", request.getOrg());
                newBill.set("uploadstatus", "1");
                // enteridentity is "0" when the requesting tax number is the seller's, and "1"
                // otherwise, such as for the buyer's.
                newBill.set("enteridentity", request.getTaxNo().equals(platformBill.get("salertaxno")) ? "0" : "1");
                SaveServiceHelper.save(new DynamicObject[]{newBill});
                count++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("success", true);
        // The message counts only the bills changed, not all bills the platform listed.
        data.put("errMsg", request.getUpdateHead()
                ? ResManager.loadKDString("已更新%s张红字确认单的状态", "RedConfirmBillDownloadTask_0", "imc-sim-formplugin", count)
                : ResManager.loadKDString("已下载%s张红字确认单", "RedConfirmBillDownloadTask_1", "imc-sim-formplugin", count));
        return data;
    }
}
