/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;


public class TreeNodeEvent {
    public TreeNodeEvent() { }
    public Object getNodeId() { /*STUB*/ throw new UnsupportedOperationException(); }
}
