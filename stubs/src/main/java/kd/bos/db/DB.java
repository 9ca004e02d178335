/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.db;

import java.util.List;
import kd.bos.algo.DataSet;

public class DB {
    public DB() { }
    public static boolean execute(DBRoute p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean execute(DBRoute p0, String p1, Object[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static int[] executeBatch(DBRoute p0, String p1, List<Object[]> p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static boolean exitsTable(DBRoute p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static long genGlobalLongId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public static long[] genGlobalLongIds(int p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static long genLongId(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String genStringId(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String[] genStringIds(String p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static List<String> getColumnNames(DBRoute p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static <T> T query(DBRoute p0, String p1, Object[] p2, ResultSetHandler<T> p3) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static <T> T query(DBRoute p0, String p1, ResultSetHandler<T> p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static <T> T query(DBRoute p0, SqlBuilder p1, ResultSetHandler<T> p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DataSet queryDataSet(String p0, DBRoute p1, String p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DataSet queryDataSet(String p0, DBRoute p1, String p2, Object[] p3) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DataSet queryDataSet(String p0, DBRoute p1, SqlBuilder p2) { /*STUB*/ throw new UnsupportedOperationException(); }
}
