/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;


public class TaskExecute {
    public TaskExecute() { }
    public TaskExecute(BaseTask p0) { /*STUB*/ }
}
