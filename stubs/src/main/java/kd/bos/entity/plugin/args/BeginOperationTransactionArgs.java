/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs {
    public BeginOperationTransactionArgs() { }
    public DynamicObject[] getDataEntities() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getOperationKey() { /*STUB*/ throw new UnsupportedOperationException(); }
}
