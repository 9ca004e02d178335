/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.list.column;


public class AbstractColumnDesc {
    public AbstractColumnDesc() { }
    public String getFieldKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getKey() { /*STUB*/ throw new UnsupportedOperationException(); }
}
