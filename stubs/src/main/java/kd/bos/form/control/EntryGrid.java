/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.List;
import kd.bos.form.control.events.EntryGridBindDataListener;

public class EntryGrid extends AbstractGrid {
    public EntryGrid() { }
    public void addDataBindListener(EntryGridBindDataListener p0) { /*STUB*/ }
    public List<Control> getControls() { /*STUB*/ throw new UnsupportedOperationException(); }
    public int[] getSelectRows() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void selectRows(int p0) { /*STUB*/ }
    public void setStopUpdateCell(boolean p0) { /*STUB*/ }
}
