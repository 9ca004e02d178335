/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.utils;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.privacy.service.PrivacyTableBuilderService;
import kd.bos.privacy.task.BaseTask;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Orm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PrivacyTaskUtils {
    public PrivacyTaskUtils() { }
    private static final Log LOG = LogFactory.getLog(PrivacyTaskUtils.class);
    private static final DBRoute SYS = DBRoute.of("sys");

    /** Creates the missing privacy table of each table (and its _l table) of the entities, on the entity's route. */
    public static void buildPrivacyTable(Set<String> entities) {
        for (String entity : entities) {
            JSONObject def = Meta.def(entity);
            if (def == null) continue;
            DBRoute route = DBRoute.of(def.getString("dbroute") == null ? "sys" : def.getString("dbroute"));
            List<String> tables = new ArrayList<>();
            tables.add(def.getString("table"));
            JSONArray entries = def.getJSONArray("entries");
            for (int i = 0; entries != null && i < entries.size(); i++) tables.add(entries.getJSONObject(i).getString("table"));
            for (String t : tables) {
                for (String table : t == null ? new String[0] : new String[] {t, t + "_l"}) {
                    String py = PrivacyTableBuilderService.buildPrivacyTableName(table);
                    if (!DB.exitsTable(route, table) || DB.exitsTable(route, py)) continue;
                    DB.execute(route, "create table " + py + " (fpkvalue varchar(255), ffield varchar(255), fdata varchar(4000))");
                    Host.record("privacy table created: " + py);
                }
            }
        }
    }

    /** A t_privacy_task row, named by column (BaseTask.batchSave inserts by these names): [0] id, [13] entity name, [21] field key. */
    public static SqlParameter[] buildSqlParameter(Long schemeId, DynamicObject row, int taskType, String oldEncryptType) {
        String table = row.getString("fencrypt_table_name");
        String type = row.getString("fencrypt_field_type");
        String pk = pkName(row.getString("fencrypt_entity_number"), table);
        Object[] v = {DB.genLongId("t_privacy_task"), String.valueOf(taskType), "0", schemeId, row.getString("fencrypt_entity_number"),
            table, PrivacyTableBuilderService.buildPrivacyTableName(table), row.getString("fencrypt_field_name"),
            type != null && type.matches("-?\\d+") ? Integer.valueOf(type) : Types.VARCHAR, row.getString("approute"),
            "1112".equals(type) ? "TRUE" : "FALSE", "FALSE", oldEncryptType, row.getString("fencrypt_entity_name"), pk,
            "fpkid".equals(pk) ? Types.VARCHAR : Types.BIGINT, pk, null, null, 0, new Timestamp(System.currentTimeMillis()),
            row.getString("fencrypt_field_ident"), row.getString("fencrypt_field_desc")};
        SqlParameter[] out = new SqlParameter[v.length];
        for (int i = 0; i < v.length; i++) out[i] = new SqlParameter(":" + TASK_COLUMNS[i], TASK_TYPES[i], v[i]);
        return out;
    }

    private static final String[] TASK_COLUMNS = {"fid", "ftask_type", "ftask_status", "fschemeid", "fentity_number", "ftable_name",
        "fpytable_name", "ffield_name", "ffield_type", "fdbrouter", "fislocale", "fiscommonlang", "foldencrypt_type", "fentityname",
        "fpkname", "fpktype", "forderby", "forderby_value", "fpkvalue", "fversion", "fcreate_date", "ffieldIdent", "ffielddesc"};
    private static final int[] TASK_TYPES = {Types.BIGINT, Types.CHAR, Types.CHAR, Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
        Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
        Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR};

    /** fpkid for a localized (_l) table, fentryid for an entry table of the entity, else fid. */
    private static String pkName(String entity, String table) {
        if (table.toLowerCase().endsWith("_l")) return "fpkid";
        JSONObject def = Meta.def(entity);
        JSONArray entries = def == null ? null : def.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            if (table.equalsIgnoreCase(entries.getJSONObject(i).getString("table"))) return "fentryid";
        }
        return "fid";
    }

    /** The tasks among the ids whose status is one of the given ones, in id order. */
    public static List<BaseTask> getAllTaskDataByTaskId(List<Long> ids, List<String> statuses) {
        List<BaseTask> tasks = new ArrayList<>();
        if (ids.isEmpty() || statuses.isEmpty()) return tasks;
        List<Object> args = new ArrayList<>(ids);
        args.addAll(statuses);
        for (Map<String, Object> row : Orm.rows("select * from t_privacy_task where fid in (" + String.join(",", java.util.Collections.nCopies(ids.size(), "?"))
                + ") and ftask_status in (" + String.join(",", java.util.Collections.nCopies(statuses.size(), "?")) + ") order by fid", args.toArray())) {
            tasks.add(PrivacyDataTools.task(row));
        }
        return tasks;
    }
    public static void printTaskLog(SqlParameter[] p, int taskType) {
        LOG.info("privacy task {} type {}: {}.{} of {}", p[0], taskType, p[5], p[7], p[4]);
    }

    /**
     * The stored encrypt row of each column of the rows, keyed route$table$field (table and field lower case): the
     * scheme's own row, else another scheme's row on the same column (a column is encrypted once for all schemes).
     */
    public static Map<String, Map<String, Object>> queryAllEncryptData(Object schemeId, DynamicObjectCollection rows) {
        Map<String, Map<String, Object>> out = new HashMap<>();
        for (DynamicObject r : rows) {
            String table = r.getString("fencrypt_table_name").toLowerCase();
            String field = r.getString("fencrypt_field_name").toLowerCase();
            String key = String.format("%s$%s$%s", r.getString("approute"), table, field);
            if (out.containsKey(key)) continue;
            List<Map<String, Object>> found = Orm.rows("select fid, fentryid, fencrypt_algorithm, fencrypt_status from t_privacy_scheme_encrypt"
                + " where coalesce(fapp_route, '') = ? and lower(fencrypt_table_name) = ? and lower(fencrypt_field_name) = ?"
                + " order by case when fid = ? then 0 else 1 end, fentryid", r.getString("approute"), table, field, schemeId);
            if (!found.isEmpty()) out.put(key, found.get(0));
        }
        return out;
    }

    /** Every scheme's row on a changed column takes the column's new algorithm. */
    public static void updateEncryptAlgorithmField(DynamicObjectCollection rows) {
        for (DynamicObject r : rows) {
            DB.execute(SYS, "update t_privacy_scheme_encrypt set fencrypt_algorithm = ? where coalesce(fapp_route, '') = ?"
                + " and lower(fencrypt_table_name) = ? and lower(fencrypt_field_name) = ?", new Object[] {r.getString("fencrypt_algorithm"),
                r.getString("approute"), r.getString("fencrypt_table_name").toLowerCase(), r.getString("fencrypt_field_name").toLowerCase()});
        }
    }
    /** Marks the tasks published (status 1) on this instance. */
    public static void updatePrivacyTaskStatus(List<Long> ids) {
        List<Object[]> params = new ArrayList<>();
        for (Long id : ids) params.add(new Object[] {"1", kd.bos.dlock.DLock.instanceId(), id});
        DB.executeBatch(SYS, "update t_privacy_task set ftask_status = ?, finstanceid = ? where fid = ?", params);
    }
}
