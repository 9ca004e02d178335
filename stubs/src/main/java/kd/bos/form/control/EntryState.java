/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

public class EntryState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() { return selectedRows; }
    public void setSelectedRows(int[] rows) { this.selectedRows = rows; }
}
