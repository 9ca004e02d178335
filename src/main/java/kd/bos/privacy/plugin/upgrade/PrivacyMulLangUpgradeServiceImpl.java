/*
 * Fills the zh_CN rows of nine privacy tables' multilingual companion (_L) tables from the text
 * columns of their main tables once the upgrade SQL has run. afterExecuteSqlWithResult calls
 * repairData, which passes each main table, its _L table, key column and column list to
 * innerRepairData. innerRepairData opens a new transaction for each table and runs a Migrator in
 * it. The Migrator reads every main-table row and the existing zh_CN _L rows, then batches an
 * UPDATE for keys that already have an _L row and an INSERT for the rest. Progress lines collect
 * in resultLog and are returned as the upgrade log.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class PrivacyMulLangUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(PrivacyMulLangUpgradeServiceImpl.class);
    /**
     * Shared by every innerRepairData call on this instance; each table adds a begin line, and a
     * success line only if it finishes.
     */
    private StringBuilder resultLog = new StringBuilder();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // If any table fails, its exception propagates out of here and no UpgradeResult is
        // returned.
        repairData(dbKey);
        result.setLog(resultLog.toString());
        return result;

    }

    private void repairData(String dbKey) {
        DBRoute dbRoute = DBRoute.of(dbKey);

        // Each array lists main-table columns copied in order under the same names in the _L
        // table; arrays must be non-empty because Migrator.insert trims a trailing comma.
        String[] columns1 = {"fentity_name", "fapp_name", "fcloud_name", "ffield_desc"};
        innerRepairData(dbRoute, "T_PRIVACY_DATA_TAG_FIELDS", "T_PRIVACY_DATA_TAG_FIELDS_L", "fentryid", columns1);

        String[] columns2 = {"fdense_field_desc", "fdense_entity_name", "fdense_app_name", "fdense_cloud_name"};
        innerRepairData(dbRoute, "T_PRIVACY_SCHEME_DESEN", "T_PRIVACY_SCHEME_DESEN_L", "fentryid", columns2);

        String[] columns3 = {"fencrypt_field_desc", "fencrypt_entity_name", "fencrypt_app_name", "fencrypt_cloud_name"};
        innerRepairData(dbRoute, "T_PRIVACY_SCHEME_ENCRYPT", "T_PRIVACY_SCHEME_ENCRYPT_L", "fentryid", columns3);

        String[] columns4 = {"ffieldname", "fentityname"};
        innerRepairData(dbRoute, "T_PRIVACY_DESEN_AUTHORITY", "T_PRIVACY_DESEN_AUTHORITY_L", "fentryid", columns4);

        String[] columns5 = {"fentityname", "ffielddesc"};
        // T_PRIVACY_TASK is keyed by fid, the others by fentryid; this key column is also what
        // links an _L row to its main row.
        innerRepairData(dbRoute, "T_PRIVACY_TASK", "T_PRIVACY_TASK_L", "fid", columns5);

        String[] columns6 = {"ffield_name"};
        innerRepairData(dbRoute, "T_PRIVACY_BLACKFIELDINFO", "T_PRIVACY_BLACKFIELDINFO_L", "fentryid", columns6);

        String[] columns7 = {"fentity_name", "fapp_name", "fcloud_name", "ffield_desc"};
        innerRepairData(dbRoute, "T_PRIVACY_DATA_FIELD_TPL", "T_PRIVACY_DATA_FIELD_TPL_L", "fentryid", columns7);

        String[] columns8 = {"fdense_field_desc", "fdense_entity_name", "fdense_app_name", "fdense_cloud_name"};
        innerRepairData(dbRoute, "T_PRIVACY_DESEN_TPL", "T_PRIVACY_DESEN_TPL_L", "fentryid", columns8);

        String[] columns9 = {"fencrypt_field_desc", "fencrypt_entity_name", "fencrypt_app_name", "fencrypt_cloud_name"};
        innerRepairData(dbRoute, "T_PRIVACY_ENCRYPT_TPL", "T_PRIVACY_ENCRYPT_TPL_L", "fentryid", columns9);

    }

    /**
     * Each table runs in its own new transaction, so tables finished earlier stay committed when a
     * later one fails. On failure the transaction is marked for rollback, the error is logged, and
     * the exception is rethrown, which stops repairData before the remaining tables.
     */
    private void innerRepairData(DBRoute dbRoute, String table, String lTable, String tablePk, String[] columns) {
        try (TXHandle tx = TX.requiresNew()) {
            try {
                resultLog.append("repair data begin ").append(table).append("\n");
                Migrator migrator = new Migrator(dbRoute, table, lTable, tablePk, columns);
                migrator.execute();
                resultLog.append("repair data success ").append(table).append("\n");
            } catch (Exception e) {
                tx.markRollback();
                log.error("repair data error table:{} ", table, e);
                throw e;
            }
        }
    }

    static class Migrator {
        private final String table;
        private final String lTable;
        private final String tablePk;
        private final String[] columns;
        private final DBRoute dbRoute;
        /**
         * Static, so setBatchSize changes the size for every Migrator, not only the one it is
         * called on.
         */
        private static int batchSize = 1000;

        Migrator(DBRoute dbRoute, String table, String lTable, String tablePk, String[] columns) {
            this.table = table;
            this.lTable = lTable;
            this.tablePk = tablePk;
            this.columns = columns;
            this.dbRoute = dbRoute;
        }

        public void setBatchSize(int batchSize) {
            Migrator.batchSize = batchSize;
        }

        /**
         * Flushes each parameter list when it reaches batchSize, then flushes the remainders. For
         * example, with batchSize 1000 and 2500 keys lacking an _L row, inserts run at 1000 and
         * 2000 rows, and the last 500 go in after the loop.
         */
        void execute() {
            Map<Object, String[]> tableData = getTableData();
            Map<Object, String> pkIds = getFpkidFromLtable();
            List<Object[]> insertParamList = new ArrayList<>(tableData.size());
            List<Object[]> updateParamList = new ArrayList<>(8);

            for (Map.Entry<Object, String[]> entry : tableData.entrySet()) {
                Object id = entry.getKey();
                String[] columnDatas = entry.getValue();
                String fpkid = pkIds.get(id);
                // A non-empty fpkid means a zh_CN row already exists for this key, so its text is
                // overwritten instead of a second row being added.
                if (StringUtils.isNotEmpty(fpkid)) {
                    // Update parameters are the column values in order followed by fpkid, matching
                    // the SET list and WHERE clause built in update.
                    Object[] param = new Object[columns.length + 1];
                    System.arraycopy(columnDatas, 0, param, 0, columnDatas.length);
                    param[columns.length] = fpkid;
                    updateParamList.add(param);
                    if (updateParamList.size() == batchSize) {
                        update(updateParamList);
                        updateParamList.clear();
                    }
                    continue;
                }
                // Insert parameters follow the INSERT column order: a new _L id, the zh_CN locale,
                // the main-table key, then the column values.
                Object[] param = new Object[columns.length + 3];
                param[0] = DB.genStringId(lTable);
                param[1] = Lang.zh_CN.toString();
                param[2] = id;

                for (int i = 0; i < columnDatas.length; i++) {
                    param[i + 3] = columnDatas[i];
                }
                insertParamList.add(param);
                if (insertParamList.size() == batchSize) {
                    insert(insertParamList);
                    insertParamList.clear();
                }
            }

            if (!insertParamList.isEmpty()) {
                insert(insertParamList);
            }

            if (!updateParamList.isEmpty()) {
                update(updateParamList);
            }
        }

        /**
         * Keys with no zh_CN row are absent from this map, so the lookup in execute returns null
         * for them.
         */
        private Map<Object, String> getFpkidFromLtable() {
            String sql = String.format("SELECT fpkid,%s FROM %s WHERE FLOCALEID = '%s'", tablePk, lTable, Lang.zh_CN);
            return DB.query(dbRoute, sql, rs -> {
                Map<Object, String> fpkidByKey = new HashMap<>(6);
                while (rs.next()) {
                    fpkidByKey.put(rs.getObject(tablePk), rs.getString("fpkid"));
                }
                return fpkidByKey;
            });
        }

        /**
         * The LinkedHashMap keeps query order; a repeated key keeps only the values of the last
         * row read.
         */
        private Map<Object, String[]> getTableData() {
            String columnsStr = StringUtils.join(columns, ',');
            String sql = String.format("SELECT %s,%s FROM %s ", tablePk, columnsStr, table);
            return DB.query(dbRoute, sql, rs -> {
                Map<Object, String[]> temp = new LinkedHashMap<>(8);
                while (rs.next()) {
                    Object id = rs.getObject(tablePk);
                    String[] columnsData = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        columnsData[i] = rs.getString(columns[i]);
                    }
                    temp.put(id, columnsData);
                }
                return temp;
            });
        }

        /**
         * For key fentryid and columns {ffieldname, fentityname} this builds INSERT INTO
         * ..._L(fpkid,flocaleid,fentryid,ffieldname,fentityname) VALUES(?,?,?,?,?).
         */
        private void insert(List<Object[]> insertParamList) {
            String columnsStr = StringUtils.join(columns, ',');
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                sb.append("?,");
            }
            sb.setLength(sb.length() - 1);
            String insertSql = String.format("INSERT INTO %s(fpkid,flocaleid,%s,%s) VALUES(?,?,?,%s)", lTable, tablePk, columnsStr, sb);
            DB.executeBatch(dbRoute, insertSql, insertParamList);
        }

        /**
         * Joining with "= ?," and appending "= ? " turns {ffieldname, fentityname} into SET
         * ffieldname= ?,fentityname= ?  WHERE fpkid = ?.
         */
        private void update(List<Object[]> updateParamList) {
            String separator = "= ?,";
            String columnsStr = StringUtils.join(columns, separator);
            columnsStr = columnsStr + "= ? ";
            String updateSql = String.format("UPDATE %s SET %s WHERE fpkid = ?", lTable, columnsStr);
            DB.executeBatch(dbRoute, updateSql, updateParamList);
        }
    }
}
