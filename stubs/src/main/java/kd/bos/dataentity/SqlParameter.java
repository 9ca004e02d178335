/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity;

/** A value with its name and java.sql.Types code; SQL binds it by position. */
public class SqlParameter {
    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public String getName() { return name; }
    public int getDbType() { return dbType; }
    public Object getValue() { return value; }

    @Override
    public String toString() { return String.valueOf(value); }
}
