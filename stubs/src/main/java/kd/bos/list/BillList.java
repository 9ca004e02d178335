/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListDataProviderListener;

/** A list of an entity's rows inside a view, with its listeners and selected rows. */
public class BillList extends Control {
    private final List<SetFilterListener> filterListeners = new ArrayList<>();
    private final List<BeforeBindDataListener> bindListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public void addSetFilterListener(SetFilterListener l) { filterListeners.add(l); }
    public void addBeforeBindDataListener(BeforeBindDataListener l) { bindListeners.add(l); }
    public void addCreateListDataProviderListener(CreateListDataProviderListener l) { providerListeners.add(l); }
    public List<SetFilterListener> getFilterListeners() { return filterListeners; }
    public List<BeforeBindDataListener> getBindListeners() { return bindListeners; }
    public List<CreateListDataProviderListener> getProviderListeners() { return providerListeners; }
    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }
    public void setSelectedRows(ListSelectedRowCollection rows) { selectedRows = rows; }
}
