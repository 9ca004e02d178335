/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.Arrays;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.stub.Host;

public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();

    public void addRowClickListener(RowClickEventListener l) { listeners.add(l); }
    public String getEntryKey() { return getKey(); }
    public EntryState getEntryState() { return entryState; }

    /** Rows ticked by a plug-in (recorded). */
    public void selectRows(int[] rows, int focus) {
        entryState.setSelectedRows(rows);
        Host.record("grid " + getKey() + " ticked " + Arrays.toString(rows));
    }
}
