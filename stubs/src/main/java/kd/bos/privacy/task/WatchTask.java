/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;


public class WatchTask {
    public WatchTask() { }
    public static void executeTask() { /*STUB*/ }
    public static void pushTask(TaskExecute p0) { /*STUB*/ }
}
