/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.events;

import java.util.List;
import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    public SetFilterEvent() { }
    public List<QFilter> getQFilters() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setOrderBy(String p0) { /*STUB*/ }
}
