/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import java.util.List;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    public ListFilterParameter() { }
    public ListFilterParameter(QFilter p0, String p1) { /*STUB*/ }
    public List<QFilter> getQFilters() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setOrderBy(String p0) { /*STUB*/ }
}
