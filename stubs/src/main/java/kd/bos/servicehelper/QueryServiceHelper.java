/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import java.util.List;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public QueryServiceHelper() { }
    public static boolean exists(String p0, QFilter[] p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObjectCollection query(String p0, String p1, QFilter[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DataSet queryDataSet(String p0, String p1, String p2, QFilter[] p3, String p4) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject queryOne(String p0, String p1, QFilter[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static List<Object> queryPrimaryKeys(String p0, QFilter[] p1, String p2, int p3) { /*STUB*/ throw new UnsupportedOperationException(); }
}
