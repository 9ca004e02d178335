/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Orm;

/** A property bag typed by its DynamicObjectType; unset values read as their type's default. */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() { return type; }
    public DynamicObjectType getDynamicObjectType() { return type; }

    private DynamicProperty prop(String name) {
        DynamicProperty p = type.find(name);
        if (p == null) throw new IllegalArgumentException("no property " + name + " on " + type.getName());
        return p;
    }

    /** The basedata property that "name" is the "_id" of, or null. */
    private DynamicProperty idOf(String name) {
        if (type.find(name) != null || !name.toLowerCase().endsWith("_id")) return null;
        DynamicProperty p = type.find(name.substring(0, name.length() - 3));
        return p != null && "basedata".equals(p.getKind()) ? p : null;
    }

    public boolean containsProperty(String name) { return type.find(name) != null || idOf(name) != null; }

    public Object get(String name) {
        DynamicProperty ref = idOf(name);
        if (ref != null) {
            String k = ref.getName().toLowerCase() + "_id";
            if (values.get(k) != null) return values.get(k);
            DynamicObject o = (DynamicObject) get(ref.getName());
            return o == null ? 0L : o.getPkValue();
        }
        if (type.find(name) == null && "multilanguagetext".equalsIgnoreCase(name)) return multiLangText();
        DynamicProperty p = prop(name);
        String k = p.getName().toLowerCase();
        if (!values.containsKey(k)) {
            Object d = defaultValue(p);
            if (d instanceof DynamicObjectCollection || d instanceof LocaleString) values.put(k, d);
            return d;
        }
        return values.get(k);
    }

    /** The host's "multilanguagetext" rows: one per language of the localized values, with localeid and those values. */
    private DynamicObjectCollection multiLangText() {
        DynamicObjectType rt = new DynamicObjectType("multilanguagetext", null);
        rt.addProperty(new DynamicProperty("localeid", "text", null, rt));
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        DynamicObjectCollection out = new DynamicObjectCollection(rt, this);
        for (DynamicProperty p : type.getProperties()) {
            if (!p.isLocalized()) continue;
            rt.addProperty(new DynamicProperty(p.getName(), "text", null, rt));
            for (Map.Entry<String, String> e : ((LocaleString) get(p.getName())).entrySet()) {
                DynamicObject r = rows.computeIfAbsent(e.getKey(), l -> {
                    DynamicObject n = new DynamicObject(rt);
                    n.set("localeid", l);
                    out.add(n);
                    return n;
                });
                r.set(p.getName(), e.getValue());
            }
        }
        return out;
    }

    private Object defaultValue(DynamicProperty p) {
        if (p.getItemType() != null) return new DynamicObjectCollection(p.getItemType(), this);
        if (p.isLocalized()) return new OrmLocaleValue();
        Object def = p.getDef().get("default");
        switch (p.getKind()) {
            case "boolean": return def != null && convert(p, def) == Boolean.TRUE;
            case "integer": return def == null ? 0 : convert(p, def);
            case "long": return def == null ? 0L : convert(p, def);
            case "decimal": return BigDecimal.ZERO;
            case "basedata": case "date": case "datetime": case "any": return null;
            default: return def == null ? "" : def.toString();
        }
    }

    public void set(String name, Object value) {
        DynamicProperty ref = idOf(name);
        if (ref != null) {
            values.put(ref.getName().toLowerCase() + "_id", value);
            return;
        }
        DynamicProperty p = prop(name);
        values.put(p.getName().toLowerCase(), convert(p, value));
    }

    /** Converts a value to the property's type, as the host's ORM does on assignment. */
    public static Object convert(DynamicProperty p, Object v) {
        if (v == null && p.isLocalized()) return new OrmLocaleValue();
        if (v == null || p.getItemType() != null) return v;
        if (p.isLocalized()) {
            OrmLocaleValue s = new OrmLocaleValue();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) s.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
            } else {
                s.put(LocaleString.current(), v.toString());
            }
            return s;
        }
        String str = v.toString();
        switch (p.getKind()) {
            case "boolean": return v instanceof Boolean ? v : "1".equals(str) || "true".equalsIgnoreCase(str);
            case "integer": return v instanceof Number ? ((Number) v).intValue() : str.isEmpty() ? 0 : Integer.valueOf(str.trim());
            case "long": return v instanceof Number ? ((Number) v).longValue() : str.isEmpty() ? 0L : Long.valueOf(str.trim());
            case "decimal": return v instanceof BigDecimal ? v : new BigDecimal(str.trim());
            case "date": case "datetime": return v instanceof Date ? v : java.sql.Timestamp.valueOf(str.trim());
            case "basedata": return v instanceof DynamicObject ? v : Orm.loadRef(p.getRef(), v);
            case "any": return v;
            default: return v instanceof LocaleString ? v.toString() : str;
        }
    }

    public Object getPkValue() { return type.find("id") == null ? null : get("id"); }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public String getString(int index) { return getString(type.getProperties().get(index).getName()); }

    public void set(int index, Object value) { set(type.getProperties().get(index).getName(), value); }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) v = ((DynamicObject) v).getPkValue();
        return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public DynamicObject getDynamicObject(String name) { return (DynamicObject) get(name); }

    public DynamicObjectCollection getDynamicObjectCollection(String name) { return (DynamicObjectCollection) get(name); }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
    }

    /** The values by property name (entries as lists, references as maps), for JSON. */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (DynamicProperty p : type.getProperties()) {
            Object v = values.get(p.getName().toLowerCase());
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).toMap();
            } else if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) rows.add(r.toMap());
                v = rows;
            } else if (v == null && !values.containsKey(p.getName().toLowerCase())) {
                continue;
            }
            m.put(p.getName(), v);
        }
        return m;
    }

    @Override
    public String toString() { return toMap().toString(); }
}
