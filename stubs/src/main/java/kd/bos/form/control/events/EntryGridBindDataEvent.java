/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import kd.bos.entity.datamodel.RowDataEntity;

public class EntryGridBindDataEvent extends EventObject {
    public EntryGridBindDataEvent(Object source) { super(source); }
    public List<RowDataEntity> getRows() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setReloadRows(boolean p0) { /*STUB*/ }
}
