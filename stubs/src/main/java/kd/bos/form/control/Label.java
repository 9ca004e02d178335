/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;


public class Label extends Control {
    public Label() { }
    public void setText(String p0) { /*STUB*/ }
}
