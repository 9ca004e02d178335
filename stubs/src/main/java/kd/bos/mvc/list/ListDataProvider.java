/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

/** Pages of an entity's list rows (flat query of the list's columns) under the list's filters. */
public class ListDataProvider {
    private final QueryResult queryResult = new QueryResult();
    private String entity;
    private String selectFields;
    private List<QFilter> filters;
    private String orderBy;

    public void init(String entity, String selectFields, List<QFilter> filters, String orderBy) {
        this.entity = entity;
        this.selectFields = selectFields;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = Orm.query(entity, selectFields, filters.toArray(new QFilter[0]), orderBy, -1);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && i < start + limit; i++) page.add(all.get(i));
        queryResult.setCollection(page);
        queryResult.setDataCount(all.size());
        return page;
    }

    public QueryResult getQueryResult() { return queryResult; }

    /** The count of all rows under the filters, which the list's paging shows. */
    public int getMaxCount() { return (int) queryResult.getDataCount(); }
}
