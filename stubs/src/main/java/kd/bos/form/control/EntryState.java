/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;


public class EntryState {
    public EntryState() { }
    public int[] getSelectedRows() { /*STUB*/ throw new UnsupportedOperationException(); }
}
