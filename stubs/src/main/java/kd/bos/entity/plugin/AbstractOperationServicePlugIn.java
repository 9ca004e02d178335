/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperationResult operationResult;
    private OperateOption option;

    public void init(OperationResult result, OperateOption option) {
        this.operationResult = result;
        this.option = option;
    }

    public OperationResult getOperationResult() { return operationResult; }
    public OperateOption getOption() { return option; }
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) { }
    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }
    public void afterExecuteOperationTransaction(AfterOperationArgs e) { }
}
