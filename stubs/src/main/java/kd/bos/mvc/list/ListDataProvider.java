/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ListDataProvider {
    public ListDataProvider() { /*STUB*/ }
    public DynamicObjectCollection getData(int p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public QueryResult getQueryResult() { /*STUB*/ throw new UnsupportedOperationException(); }
}
