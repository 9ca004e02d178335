/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;


public class BeforeClosedEvent {
    public BeforeClosedEvent() { }
    public void setSkipNoField(boolean p0) { /*STUB*/ }
}
