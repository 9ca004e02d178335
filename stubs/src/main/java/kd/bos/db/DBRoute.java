/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;


public class DBRoute {
    public DBRoute() { }
    public DBRoute(String p0) { /*STUB*/ }
    public static final DBRoute basedata = null; /*STUB*/
    public static final DBRoute meta = null; /*STUB*/
    public static DBRoute of(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
