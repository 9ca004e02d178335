/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;


public class Html extends Control {
    public Html() { }
    public void setConent(String p0) { /*STUB*/ }
}
