/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.stub.FormView;

public class EntryGrid extends AbstractGrid {
    private boolean stopUpdateCell;

    public void addDataBindListener(EntryGridBindDataListener l) { listeners.add(l); }

    /** The column editors: one control per property of the entry. */
    public List<Control> getControls() {
        List<Control> out = new ArrayList<>();
        DynamicObjectType t = getModel().getEntryEntity(getKey()).getDynamicObjectType();
        for (DynamicProperty p : t.getProperties()) {
            Control c = getView().getControl(p.getName());
            if (c != null) out.add(c);
        }
        return out;
    }

    public int[] getSelectRows() { return getEntryState().getSelectedRows(); }
    public void selectRows(int row) { selectRows(row < 0 ? new int[0] : new int[] {row}, row); }
    public boolean isStopUpdateCell() { return stopUpdateCell; }
    public void setStopUpdateCell(boolean stop) { this.stopUpdateCell = stop; }
    public List<Integer> shownRows() { return ((FormView) getView()).shownRows(getKey()); }
}
