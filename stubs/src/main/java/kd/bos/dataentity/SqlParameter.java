/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity;


public class SqlParameter {
    public SqlParameter() { }
    public SqlParameter(String p0, int p1, Object p2) { /*STUB*/ }
    public Object getValue() { /*STUB*/ throw new UnsupportedOperationException(); }
}
