/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;


public class OpenStyle {
    public OpenStyle() { /*STUB*/ }
    public void setShowType(ShowType p0) { /*STUB*/ }
    public void setTargetKey(String p0) { /*STUB*/ }
}
