/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    public QueryResult() { }
    public void setCollection(DynamicObjectCollection p0) { /*STUB*/ }
    public void setDataCount(long p0) { /*STUB*/ }
}
