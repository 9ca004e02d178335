/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity;


public class OperateOption {
    public OperateOption() { }
    public static OperateOption create() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setVariableValue(String p0, String p1) { /*STUB*/ }
}
