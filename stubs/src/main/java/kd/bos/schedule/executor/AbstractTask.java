/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.stub.Host;

/** A scheduled task; the scheduler sets its task id and calls execute when its plan fires. */
public abstract class AbstractTask {
    protected String taskId;
    private boolean stopped;

    public void setTaskId(String taskId) { this.taskId = taskId; }
    public boolean isStopped() { return stopped; }

    public void stop() {
        stopped = true;
        Host.record("task " + taskId + " stopped");
    }

    public abstract void execute(RequestContext context, Map<String, Object> params);
}
