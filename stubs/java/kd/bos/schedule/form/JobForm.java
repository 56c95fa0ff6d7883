/** Stand-in of the kd.bos platform's scheduler: runs a dispatched job at once, in process, then closes its progress form. */
package kd.bos.schedule.form;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.TaskInfo;

public class JobForm {
    public static void dispatch(String caption, CloseCallBack closeCallBack, Supplier<String> job) {
        System.out.println("form: progress [" + caption + "]");
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setData(job.get());
        taskInfo.setTaskEnd(true);
        closeCallBack.closed(Map.of("taskinfo", SerializationUtils.toJsonString(taskInfo)));
    }
}
