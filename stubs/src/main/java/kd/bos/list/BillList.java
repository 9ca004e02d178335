/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListDataProviderListener;

public class BillList extends Control {
    public BillList() { }
    public void addBeforeBindDataListener(BeforeBindDataListener p0) { /*STUB*/ }
    public void addCreateListDataProviderListener(CreateListDataProviderListener p0) { /*STUB*/ }
    public void addSetFilterListener(SetFilterListener p0) { /*STUB*/ }
    public ListSelectedRowCollection getSelectedRows() { /*STUB*/ throw new UnsupportedOperationException(); }
}
