/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;


public class CloseCallBack {
    public CloseCallBack() { }
    public CloseCallBack(Object p0, String p1) { /*STUB*/ }
}
