/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;

/** Builds entity types from definitions (see stubs/DEFINITIONS.md). */
public final class Types {
    private Types() { }

    public static MainEntityType build(JSONObject def) {
        MainEntityType t = new MainEntityType(def);
        fill(t, def, false);
        return t;
    }

    private static void fill(DynamicObjectType t, JSONObject def, boolean entry) {
        if (entry || !"form".equals(def.getString("kind"))) t.addProperty(new DynamicSimpleProperty("id", "long", column(entry ? "fentryid" : "fid"), t));
        if (entry) t.addProperty(new DynamicSimpleProperty("seq", "integer", column("fseq"), t));
        JSONArray props = def.getJSONArray("props");
        for (int i = 0; props != null && i < props.size(); i++) {
            JSONObject p = props.getJSONObject(i);
            String kind = p.getString("type") == null ? "text" : p.getString("type");
            String name = p.getString("name");
            if ("mulbasedata".equals(kind)) {
                DynamicProperty mp = new DynamicProperty(name, kind, p, t);
                DynamicObjectType item = new DynamicObjectType(name, p.getString("table"));
                item.addProperty(new DynamicSimpleProperty("id", "long", column("fpkid"), item));
                JSONObject ref = new JSONObject();
                ref.put("ref", p.getString("ref"));
                item.addProperty(new DynamicSimpleProperty("fbasedataid", "basedata", ref, item));
                mp.setItemType(item);
                t.addProperty(mp);
            } else if (kind.endsWith("combo")) {
                t.addProperty(new ComboProp(name, kind, p, t));
            } else {
                t.addProperty(new DynamicSimpleProperty(name, kind, p, t));
            }
        }
        JSONArray entries = def.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject e = entries.getJSONObject(i);
            DynamicProperty ep = new DynamicProperty(e.getString("name"), "entry", e, t);
            DynamicObjectType item = new DynamicObjectType(e.getString("name"), e.getString("table"));
            fill(item, e, true);
            ep.setItemType(item);
            t.addProperty(ep);
        }
    }

    private static JSONObject column(String c) {
        JSONObject o = new JSONObject();
        o.put("column", c);
        return o;
    }
}
