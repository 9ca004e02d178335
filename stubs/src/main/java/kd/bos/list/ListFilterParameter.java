/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public ListFilterParameter(QFilter filter, String orderBy) {
        if (filter != null) qFilters.add(filter);
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() { return qFilters; }
    public String getOrderBy() { return orderBy; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
}
