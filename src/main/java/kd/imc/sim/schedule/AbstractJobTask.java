package kd.imc.sim.schedule;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;

/**
 * Base of the background jobs: the job runs in the scheduler and its progress form closes with
 * {"taskinfo": serialized TaskInfo}, whose data is the job's {success, errMsg}.
 */
public abstract class AbstractJobTask {

    protected abstract JSONObject execute();

    protected void dispatch(AbstractFormPlugin plugin, String title, String actionId) {
        JobForm.dispatch(title, new CloseCallBack(plugin, actionId), () -> execute().toJSONString());
    }

    /** Shows an ended job's result: a success notice and a list refresh, or an error notice. */
    public static void dispatchTaskCloseCallback(AbstractFormPlugin plugin, Object returnData) {
        TaskInfo taskInfo = SerializationUtils.fromJsonString((String) ((Map<?, ?>) returnData).get("taskinfo"), TaskInfo.class);
        if (!taskInfo.isTaskEnd()) {
            return;
        }
        JSONObject data = JSONObject.parseObject(taskInfo.getData());
        if (data.getBooleanValue("success")) {
            plugin.getView().showSuccessNotification(data.getString("errMsg"), 6000);
            plugin.getView().invokeOperation("refresh");
        } else {
            plugin.getView().showErrorNotification(data.getString("errMsg"));
        }
    }
}
