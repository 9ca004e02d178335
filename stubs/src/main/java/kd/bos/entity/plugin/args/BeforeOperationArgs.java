/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs {
    public BeforeOperationArgs() { }
    public DynamicObject[] getDataEntities() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setCancel(boolean p0) { /*STUB*/ }
    public void setCancelMessage(String p0) { /*STUB*/ }
}
