/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;


public class ListSelectedRow {
    public ListSelectedRow() { }
    public String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getNumber() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getPrimaryKeyValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setName(String p0) { /*STUB*/ }
}
