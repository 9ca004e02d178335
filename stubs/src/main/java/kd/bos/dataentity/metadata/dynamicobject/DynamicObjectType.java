/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** An entity or entry type: ordered properties found by name without regard to case. */
public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String alias;
    private final List<DynamicProperty> props = new ArrayList<>();
    private final Map<String, DynamicProperty> byName = new LinkedHashMap<>();

    public DynamicObjectType() { }

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public Object getModifyTimeProperty() { return null; }
    public void setName(String name) { this.name = name; }
    public void setAlias(String alias) { this.alias = alias; }

    /** Adds a property; one of the same name (such as a definition's own "id") takes the earlier one's place. */
    public void addProperty(DynamicProperty p) {
        DynamicProperty old = byName.put(p.getName().toLowerCase(), p);
        if (old != null) props.set(props.indexOf(old), p); else props.add(p);
    }

    public List<DynamicProperty> getProperties() { return props; }

    public IDataEntityProperty getProperty(String name) { return find(name); }

    public DynamicProperty find(String name) { return name == null ? null : byName.get(name.toLowerCase()); }

    public Object createInstance() { return new DynamicObject(this); }
}
