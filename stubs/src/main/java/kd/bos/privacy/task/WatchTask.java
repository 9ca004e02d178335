/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.stub.Host;

/** The task queue: executeTask runs the queued tasks one after the other. */
public class WatchTask {
    private static final Deque<TaskExecute> QUEUE = new ArrayDeque<>();

    public static synchronized void pushTask(TaskExecute task) {
        QUEUE.add(task);
        Host.record("queued task " + task.getTask().getTaskId());
    }

    public static synchronized void executeTask() {
        for (TaskExecute t = QUEUE.poll(); t != null; t = QUEUE.poll()) t.run();
    }
}
