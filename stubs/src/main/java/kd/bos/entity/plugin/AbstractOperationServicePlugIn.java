/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    public AbstractOperationServicePlugIn() { /*STUB*/ }
    public OperationResult getOperationResult() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void afterExecuteOperationTransaction(AfterOperationArgs p0) { /*STUB*/ }
    public void beforeExecuteOperationTransaction(BeforeOperationArgs p0) { /*STUB*/ }
    public void beginOperationTransaction(BeginOperationTransactionArgs p0) { /*STUB*/ }
}
