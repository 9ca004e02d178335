/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public BusinessDataServiceHelper() { }
    public static DynamicObject[] load(Object[] p0, DynamicObjectType p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject[] load(String p0, String p1, QFilter[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static Map<Object,DynamicObject> loadFromCache(String p0, String p1, QFilter[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static void loadRefence(Object[] p0, DynamicObjectType p1) { /*STUB*/ }
    public static DynamicObject loadSingle(Object p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject loadSingle(Object p0, String p1, String p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject loadSingle(String p0, String p1, QFilter[] p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject loadSingle(String p0, QFilter[] p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject loadSingleFromCache(Object p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject loadSingleFromCache(Object p0, String p1, String p2) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static DynamicObject newDynamicObject(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
