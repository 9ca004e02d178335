/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent {
    public ListRowClickEvent() { }
    public ListSelectedRowCollection getListSelectedRowCollection() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setCancel(boolean p0) { /*STUB*/ }
}
