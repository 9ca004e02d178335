/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();

    public void addRowClickListener(RowClickEventListener l) { listeners.add(l); }
    public String getEntryKey() { return getKey(); }
    public EntryState getEntryState() { return entryState; }
    public void selectRows(int[] rows, int focus) { entryState.setSelectedRows(rows); }
}
