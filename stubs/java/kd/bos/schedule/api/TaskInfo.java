/** Stand-in of the kd.bos platform's scheduler: the state of a dispatched job. */
package kd.bos.schedule.api;

public class TaskInfo {
    private boolean taskEnd;
    private String data;

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
