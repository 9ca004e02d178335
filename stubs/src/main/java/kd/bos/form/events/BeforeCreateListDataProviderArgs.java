/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs {
    public BeforeCreateListDataProviderArgs() { }
    public ListDataProvider getListDataProvider() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setListDataProvider(ListDataProvider p0) { /*STUB*/ }
}
