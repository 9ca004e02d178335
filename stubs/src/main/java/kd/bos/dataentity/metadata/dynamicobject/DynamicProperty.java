/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;

/** A property built from a definition: its kind is the definition's type (text, basedata, entry, ...). */
public class DynamicProperty implements IDataEntityProperty, IValidatorHanlder {
    private final String name;
    private final String kind;
    private final JSONObject def;
    private final DynamicObjectType parent;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, JSONObject def, DynamicObjectType parent) {
        this.name = name;
        this.kind = kind;
        this.def = def == null ? new JSONObject() : def;
        this.parent = parent;
    }

    public String getName() { return name; }
    public String getKind() { return kind; }
    public JSONObject getDef() { return def; }
    public DynamicObjectType getParent() { return parent; }
    public String getAlias() { return def.getString("column") != null ? def.getString("column") : name; }
    public LocaleString getDisplayName() { return new LocaleString(def.getString("caption") != null ? def.getString("caption") : name); }
    public String getTableGroup() { return isLocalized() ? "l" : null; }
    public boolean isLocalized() { return def.getBooleanValue("localized"); }
    public String getRef() { return def.getString("ref"); }
    public DynamicObjectType getItemType() { return itemType; }
    public void setItemType(DynamicObjectType itemType) { this.itemType = itemType; }

    public Class<?> getPropertyType() {
        switch (kind) {
            case "long": return Long.class;
            case "integer": return Integer.class;
            case "decimal": return java.math.BigDecimal.class;
            case "boolean": return Boolean.class;
            case "date": case "datetime": return java.util.Date.class;
            case "basedata": return kd.bos.dataentity.entity.DynamicObject.class;
            default: return isLocalized() ? kd.bos.dataentity.entity.ILocaleString.class : String.class;
        }
    }

    public DynamicProperty getCompareProp() { return this; }

    public IValueComparator getValueComparator() {
        return v -> v == null || "".equals(v.toString().trim()) || v instanceof Collection && ((Collection<?>) v).isEmpty()
                || v instanceof java.util.Map && ((java.util.Map<?, ?>) v).values().stream().allMatch(x -> x == null || "".equals(x));
    }
}
