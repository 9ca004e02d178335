/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
    public AbstractGrid() { }
    public void addRowClickListener(RowClickEventListener p0) { /*STUB*/ }
    public String getEntryKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public EntryState getEntryState() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void selectRows(int[] p0, int p1) { /*STUB*/ }
}
