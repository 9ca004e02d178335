/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object source) { super(source); }
    public String getOperateKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public OperationResult getOperationResult() { /*STUB*/ throw new UnsupportedOperationException(); }
}
