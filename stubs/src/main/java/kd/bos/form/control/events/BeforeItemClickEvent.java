/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;


public class BeforeItemClickEvent extends ItemClickEvent {
    public BeforeItemClickEvent(Object source) { super(source); }
    public void setCancel(boolean p0) { /*STUB*/ }
}
