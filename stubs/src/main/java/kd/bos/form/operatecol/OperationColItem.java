/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.operatecol;


public class OperationColItem {
    public OperationColItem() { }
    public void setVisible(boolean p0) { /*STUB*/ }
}
