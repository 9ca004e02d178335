/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;


public class SqlParameter {
    public SqlParameter() { }
    public SqlParameter(int p0, Object p1) { /*STUB*/ }
    public SqlParameter(String p0, int p1, Object p2) { /*STUB*/ }
}
