/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private DynamicObjectCollection collection;
    private long dataCount;

    public DynamicObjectCollection getCollection() { return collection; }
    public void setCollection(DynamicObjectCollection collection) { this.collection = collection; }
    public long getDataCount() { return dataCount; }
    public void setDataCount(long dataCount) { this.dataCount = dataCount; }
}
