/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;


public class ExtendedDataEntity {
    public ExtendedDataEntity() { }
    public Object getValue(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
