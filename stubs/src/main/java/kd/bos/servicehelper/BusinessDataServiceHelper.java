/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

/** Whole objects (entries, localized texts, references) from the database; selected fields are not narrowed. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Orm.loadById((MainEntityType) type, pk, 0);
            if (o != null) out.add(o);
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Orm.load(entity, filters).toArray(new DynamicObject[0]);
    }

    /**
     * Reads the database on every call and ignores selectProperties, unlike the platform helper,
     * which serves repeated loads from its cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> m = new LinkedHashMap<>();
        for (DynamicObject o : Orm.load(entity, filters)) m.put(o.getPkValue(), o);
        return m;
    }

    /** Fills the references of objects that hold only their ids. */
    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object o : objs) fillRefs((DynamicObject) o);
    }

    private static void fillRefs(DynamicObject o) {
        for (DynamicProperty p : o.getDataEntityType().getProperties()) {
            if ("basedata".equals(p.getKind()) && o.get(p.getName()) == null) {
                o.set(p.getName(), Orm.loadRef(p.getRef(), o.get(p.getName() + "_id")));
            } else if (p.getItemType() != null) {
                for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) fillRefs(r);
            }
        }
    }

    /** The object with that pk, or null when there is none (the callers test for null). */
    public static DynamicObject loadSingle(Object pk, String entity) { return Orm.loadById(Orm.type(entity), pk, 0); }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) { return loadSingle(pk, entity); }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) { return loadSingle(entity, filters); }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> l = Orm.load(entity, filters);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * There is no cache here. Each call loads from the database, just as loadSingle does.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) { return loadSingle(pk, entity); }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) { return loadSingleFromCache(pk, entity); }

    public static DynamicObject newDynamicObject(String entity) { return new DynamicObject(Orm.type(entity)); }
}
