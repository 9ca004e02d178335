/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;


public class EncodeTask extends BaseTask {
    public EncodeTask() { /*STUB*/ }
}
