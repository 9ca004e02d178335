/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;
import kd.bos.stub.Rows;

/** Flat queries: one row per match, the selected paths as its fields. */
public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) { return !Orm.load(entity, filters).isEmpty(); }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection c = Orm.query(entity, selectFields, filters, null, 1);
        return c.isEmpty() ? null : c.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : Orm.query(entity, selectFields, filters, orderBy, -1)) {
            Map<String, Object> m = new HashMap<>();
            for (DynamicProperty p : o.getDataEntityType().getProperties()) m.put(p.getName().toLowerCase(), o.get(p.getName()));
            rows.add(m);
        }
        return new Rows(rows);
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject o : Orm.query(entity, "id", filters, orderBy, top)) pks.add(o.get("id"));
        return pks;
    }
}
