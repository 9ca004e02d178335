/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.stub.Meta;

/**
 * Designs served from the definitions: a form's or entity's metadata id is its number (form id = entity id), and
 * each definition has its design rows in the t_meta_* tables, under the app its attribute "app" (an app id) names.
 */
public class MetadataDao {
    public MetadataDao() { }

    public static String getIdByNumber(String number, MetaCategory category) {
        JSONObject def = Meta.def(number);
        return def == null ? null : def.getString("number");
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        JSONObject def = Meta.def(id);
        return def == null ? null : new EntityMetadata(def);
    }

    /** Writes (again) the design rows of a definition, under the app it names; the model type follows its kind. */
    public static void publish(JSONObject def) {
        String app = def.getString("app");
        String number = def.getString("number");
        String name = def.getString("name") == null ? number : def.getString("name");
        String kind = def.getString("kind");
        String model = def.getString("modeltype") != null ? def.getString("modeltype")
                : "bill".equals(kind) ? "BillFormModel" : "base".equals(kind) ? "BaseFormModel" : "DynamicFormModel";
        DB.execute(DBRoute.meta, "merge into t_meta_entitydesign (fid, fnumber, name, fbizappid, fmodeltype, basedatafield) key (fid) values (?, ?, ?, ?, ?, ?)",
                new Object[] {number, number, name, app, model, number});
        DB.execute(DBRoute.meta, "merge into t_meta_mainentityinfo (fid, fnumber, fbizappid, fistemplate, fmodeltype) key (fid) values (?, ?, ?, '0', ?)",
                new Object[] {number, number, app, model});
        DB.execute(DBRoute.meta, "merge into t_meta_mainentityinfo_l (fpkid, fid, flocaleid, fname) key (fpkid) values (?, ?, ?, ?)",
                new Object[] {number, number, RequestContext.get().getLang().name(), name});
        DB.execute(DBRoute.meta, "merge into t_meta_entity (fid, fnumber, ftype) key (fid) values (?, ?, 20)", new Object[] {number, number});
    }
}
