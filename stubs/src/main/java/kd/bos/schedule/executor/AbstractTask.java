/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.executor;

import java.util.Map;
import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    public AbstractTask() { /*STUB*/ }
    public void stop() { /*STUB*/ }
    public String taskId;
    public void execute(RequestContext p0, Map<String,Object> p1) { /*STUB*/ }
}
