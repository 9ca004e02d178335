/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.events;


public class F7SelectedListRemoveEvent {
    public F7SelectedListRemoveEvent() { }
    public Object getParam() { /*STUB*/ throw new UnsupportedOperationException(); }
}
