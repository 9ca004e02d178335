/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
    public SqlParameter(int type, Object value) { super(null, type, value); }
    public SqlParameter(String name, int type, Object value) { super(name, type, value); }
}
