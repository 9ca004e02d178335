/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;

public class EntryGridBindDataEvent extends EventObject {
    private final List<RowDataEntity> rows;
    private boolean reloadRows;

    public EntryGridBindDataEvent(Object source, List<RowDataEntity> rows) {
        super(source);
        this.rows = rows;
    }

    public List<RowDataEntity> getRows() { return rows; }
    public boolean isReloadRows() { return reloadRows; }
    public void setReloadRows(boolean reloadRows) { this.reloadRows = reloadRows; }
}
