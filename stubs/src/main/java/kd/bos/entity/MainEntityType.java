/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {
    private JSONObject def = new JSONObject();

    public MainEntityType() { }

    public MainEntityType(JSONObject def) {
        super(def.getString("number"), def.getString("table"));
        this.def = def;
    }

    public JSONObject getDef() { return def; }

    public Map<String, IDataEntityType> getAllEntities() {
        Map<String, IDataEntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (DynamicProperty p : getProperties()) {
            if (p.getItemType() != null) all.put(p.getName(), p.getItemType());
        }
        return all;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (DynamicProperty p : getProperties()) {
            if (p.getItemType() == null) {
                all.put(p.getName(), p);
            } else {
                for (DynamicProperty e : p.getItemType().getProperties()) all.put(e.getName(), e);
            }
        }
        all.remove("id");
        return all;
    }

    public String getDBRouteKey() { return def.getString("dbroute") == null ? "sys" : def.getString("dbroute"); }

    public LocaleString getDisplayName() { return new LocaleString(def.getString("name") == null ? getName() : def.getString("name")); }
}
