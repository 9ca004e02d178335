/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() { }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() { return type; }
    public Object getParent() { return parent; }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        if (type.getProperty("seq") != null) row.set("seq", size() + 1);
        add(row);
        return row;
    }
}
