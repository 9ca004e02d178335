/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.sequence;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SequenceReader {
    public SequenceReader(DBRoute route) { }

    /** Gives ids to the objects and their entry rows that have none. */
    public void autoSetPrimaryKey(Object[] objs, DynamicObjectType type) {
        for (Object o : objs) assign((DynamicObject) o);
    }

    private static void assign(DynamicObject o) {
        Object pk = o.getPkValue();
        if (pk == null || "0".equals(pk.toString())) o.set("id", DB.genLongId(o.getDataEntityType().getAlias()));
        for (DynamicProperty p : o.getDataEntityType().getProperties()) {
            if (p.getItemType() != null && !"mulbasedata".equals(p.getKind())) {
                for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) assign(r);
            }
        }
    }
}
