/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;


public class SqlBuilder {
    public SqlBuilder() { /*STUB*/ }
    public SqlBuilder append(String p0, Object... p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public SqlBuilder appendIn(String p0, Object[] p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
