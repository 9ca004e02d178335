/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) { super(source); }

    public ListDataProvider getListDataProvider() { return listDataProvider; }
    public void setListDataProvider(ListDataProvider p) { this.listDataProvider = p; }
}
