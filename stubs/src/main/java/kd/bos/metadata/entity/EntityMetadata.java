/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An entity's design built from its definition: one field item per property of the header and its entries, of the
 * class the property's "field" names or its type's default (types without one give no item).
 */
public class EntityMetadata {
    private static final Map<String, String> FIELDS = Map.of("text", "TextField", "largetext", "LargeTextField",
            "integer", "IntegerField", "long", "BigIntField", "decimal", "DecimalField", "combo", "ComboField",
            "date", "DateTimeField", "datetime", "DateTimeField", "basedata", "BasedataField");
    private final String key;
    private final LocaleString name;
    private final List<EntityItem<?>> items = new ArrayList<>();

    /**
     * The stub builds the design from a JSON definition; the platform's EntityMetadata instead
     * holds a design read from its metadata store.
     */
    public EntityMetadata(JSONObject def) {
        key = def.getString("number");
        name = new LocaleString(def.getString("name") == null ? key : def.getString("name"));
        addItems(def.getJSONArray("props"));
        JSONArray entries = def.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) addItems(entries.getJSONObject(i).getJSONArray("props"));
    }

    private void addItems(JSONArray props) {
        for (int i = 0; props != null && i < props.size(); i++) {
            JSONObject p = props.getJSONObject(i);
            String cls = p.getString("field") != null ? p.getString("field") : FIELDS.get(p.getString("type") == null ? "text" : p.getString("type"));
            if (cls == null) continue;
            EntityItem<?> item = create(cls);
            item.key = p.getString("name");
            item.name = new LocaleString(p.getString("caption") != null ? p.getString("caption") : item.key);
            items.add(item);
        }
    }

    private static EntityItem<?> create(String cls) {
        for (String pkg : new String[] {"kd.bos.metadata.entity.commonfield.", "kd.bos.metadata.entity.businessfield."}) {
            try {
                return (EntityItem<?>) Class.forName(pkg + cls).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create field " + cls + ": " + e, e);
            }
        }
        throw new IllegalArgumentException("no field class " + cls);
    }

    public List<EntityItem<?>> getItems() { return items; }
    public String getKey() { return key; }
    public LocaleString getName() { return name; }
}
