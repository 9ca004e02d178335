/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public class ListView implements IListView {
    public ListView() { }
    public void refresh() { /*STUB*/ }
}
