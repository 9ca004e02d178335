/*
 * Lists privacy schemes with a status label worked out per row, and exports the selected schemes
 * as a downloadable SQL script that copies their rows into template tables. initialize registers
 * the button clicks and a before-bind hook, and that hook installs BeforeListDataProvider, whose
 * getData relabels each loaded page from t_privacy_scheme_encrypt. On export, privacySchemeExport
 * walks the selected rows and appends DELETE statements and the INSERTs produced by the helper
 * methods for each scheme and its data tag. It then saves the joined text as one UTF-8 file and
 * opens its URL.
 */
package kd.bos.privacy.plugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;

import org.apache.commons.lang.StringUtils;

public class PrivacySchemeExportPlugin extends AbstractFormPlugin implements ClickListener, BeforeBindDataListener {
    /**
     * Resource group passed to every ResManager.loadKDString call here, so the labels and messages
     * resolve from the same set.
     */
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";
    /**
     * Control keys matched in click; initialize registers the same keys, so renaming one means
     * changing both places.
     */
    private static final String KEY_BTN_CLOSE = "button_close";
    private static final String KEY_BTN_EXPORT = "button_export";

    @Override
    public void initialize() {
        super.initialize();
        // Click events from both buttons reach click below, which dispatches on the control key.
        this.addClickListeners(KEY_BTN_EXPORT, KEY_BTN_CLOSE);
        BillList billList = this.getControl("billlistap");
        // 注册beforeBindData事件监听器
        billList.addBeforeBindDataListener(this);
    }

    @Override
    public void beforeBindData(BeforeBindDataEvent evt) {
        BillList billList = this.getControl("billlistap");
        // The list asks this listener for a data provider; putting BeforeListDataProvider in its
        // place routes every page the list loads through the status relabeling in getData.
        billList.addCreateListDataProviderListener(new CreateListDataProviderListener() {
            public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
                args.setListDataProvider(new BeforeListDataProvider());
                args.getListDataProvider().getQueryResult();
            }
        });
    }


    /**
     * Fetches a page through the base provider, then writes a status label into field 5 of each
     * row: a scheme with any t_privacy_scheme_encrypt row whose fencrypt_status is not '1' shows
     * as publishing (发布中), every other scheme as published (已发布).
     */
    static class BeforeListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection list = super.getData(start, limit);
            // Primary keys of the page feed the IN list of the status query.
            Set<Object> idSets = new HashSet<>(list.size());
            for (DynamicObject row : list) {
                idSets.add(row.getPkValue());
            }
            Set<Long> schemeIds = new HashSet<>(1);
            // An empty page returns here, before the query, since an empty IN list would not form
            // valid SQL.
            if (list.isEmpty()) {
                return list;
            }
            // For keys 101 and 102 the text becomes ... where fid in (101,102) and fencrypt_status
            // != '1'; the keys go in unquoted, so they are expected to be numeric.
            String sql = String.format("select fid from t_privacy_scheme_encrypt where fid in (%s) and fencrypt_status != '%s'", kd.bos.dataentity.utils.StringUtils.join(idSets.toArray(), ","), '1');
            try {
                // Runs on the sys route; the handler gathers each matching fid into a set, so a
                // scheme with several unfinished encryption rows is still one entry.
                schemeIds = DB.query(new DBRoute("sys"), sql, null,
                        new ResultSetHandler<Set<Long>>() {
                            @Override
                            public Set<Long> handle(ResultSet rs) throws SQLException {
                                Set<Long> schemeIds = new HashSet<Long>(6);
                                while (rs.next())
                                    schemeIds.add(rs.getLong(1));
                                return schemeIds;
                            }
                        });
            } catch (Exception e) {
                // The failing SQL text is kept in the message so the exact query can be seen with
                // the error.
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
                throw new KDException(e, BosErrorCode.sQL, msg);
            }

            for (DynamicObject object : list) {
                // The Long set is probed with the row's id value, so a match needs that value to
                // be a Long equal to a returned fid.
                if (schemeIds != null && schemeIds.contains(object.get("id"))) {
                    // The label is written by property position 5, not by name, so the row layout
                    // of the list decides which field receives it.
                    object.set(5, ResManager.loadKDString("发布中", "PrivacySchemeExportPlugin_1", BOS_PRIVACY_PLUGIN));
                } else {
                    object.set(5, ResManager.loadKDString("已发布", "PrivacySchemeExportPlugin_0", BOS_PRIVACY_PLUGIN));
                }
            }
            // The relabeled page replaces the query result; the data count stays the count of all
            // rows.
            this.getQueryResult().setCollection(list);
            return list;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast holds because only the two buttons registered in initialize send clicks here;
        // an unknown key falls to default and does nothing.
        Button button = (Button) evt.getSource();
        switch (button.getKey()) {
            case KEY_BTN_EXPORT:
                // 导出
                privacySchemeExport();
                break;
            case KEY_BTN_CLOSE:
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * For each selected scheme the script gets, in order, the data tag rows, its tag fields, then
     * the scheme config, desensitization and encryption rows. Each DELETE on a template table
     * directly precedes the INSERT that refills that table. No file is written until every
     * selected row has been processed.
     */
    private void privacySchemeExport() {
        //执行信息
        StringBuilder sql = new StringBuilder();
        BillList billListAp = this.getControl("billlistap");
        ListSelectedRowCollection listSelectedRows = billListAp.getSelectedRows();
        // With nothing selected the user gets a notification and no file is made.
        if (listSelectedRows.size() < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择需要导出的方案。", "PrivacySchemeExportPlugin_3", BOS_PRIVACY_PLUGIN));
            return;
        }
        for (ListSelectedRow row : listSelectedRows) {
            // The key is cast to Long and unboxed, then used as a number in the FID filters below;
            // a key of 42 gives FID = 42.
            long fid = (Long) row.getPrimaryKeyValue();
            // The scheme is loaded from cache as entity t_privacy_scheme_config to reach its
            // fdatalabelid reference, which supplies the data tag id.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(fid, "t_privacy_scheme_config");
            String filter = "FID = " + fid;
            // A scheme with no data label stops the whole export: the return skips the file,
            // including the script already built for earlier rows.
            if (dynamicObject.get("fdatalabelid") == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据标签有问题，无法导出。", "PrivacySchemeExportPlugin_4", BOS_PRIVACY_PLUGIN));
                return;
            }
            // tagfid scopes every data-tag table in this block, while fid scopes every scheme
            // table.
            long tagfid = (Long) dynamicObject.getDynamicObject("fdatalabelid").get("id");
            String filterTag = "FID = " + tagfid;
            //导出t_privacy_data_tag
            sql.append(getDataTagSQL(filterTag));
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_data_tag_tpl_l WHERE FID = %s ;\n", tagfid));
            //导出t_privacy_data_tag_l
            sql.append(getDataTagLSQL(filterTag));
            //导出t_privacy_data_tag_r3
            sql.append(getDataTagR3SQL(filterTag));
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_data_field_tpl WHERE FID = %s ;\n", tagfid));
            //导出t_privacy_data_tag_fields
            sql.append(getTagFieldSQL(filterTag));
            // This filter picks the rows for the insert against this database. The emitted DELETE
            // runs on the target, so it reads the template table, which holds the rows just inserted.
            String mulfilterTag = String.format(" fentryid in (select fentryid from t_privacy_data_tag_fields where fid = %s )", tagfid);
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_data_field_tpl_l WHERE  fentryid in (select fentryid from t_privacy_data_field_tpl where fid = %s ) ;\n", tagfid));
            //导出t_privacy_data_tag_fields_l
            sql.append(getTagFieldMulLangSQL(mulfilterTag));

            //导出t_privacy_scheme_config
            sql.append(getSchemeConfigSQl(filter));
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_config_tpl_l WHERE FID = %s ;\n", fid));
            //导出t_privacy_scheme_config_l
            sql.append(getSchemeConfigLSQl(filter));
            //导出t_privacy_scheme_confi_r3
            sql.append(getSchemeConfigR3SQl(filter));
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_desen_tpl WHERE FID = %s ;\n", fid));
            //导出t_privacy_scheme_desen
            sql.append(getSchemeDesenSQL(filter));
            // The emitted DELETE reads the template table, which holds the rows just inserted on the
            // target; the insert picks this database's scheme rows.
            String mulfilter = String.format(" fentryid in (select fentryid from t_privacy_desen_tpl where fid = %s )", fid);
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_desen_tpl_l WHERE %s ;\n", mulfilter));
            //导出t_privacy_scheme_desen_l
            sql.append(getSchemeDesenMulSQL(String.format(" fentryid in (select fentryid from t_privacy_scheme_desen where fid = %s )", fid)));

            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_encrypt_tpl WHERE FID = %s ;\n", fid));
            //导出t_privacy_scheme_encrypt
            sql.append(getSchemeEncryptSQL(filter));
            // Used only for the DELETE, which runs on the target and reads the encryption template
            // table; the INSERT filter below selects fentryid from this database's
            // t_privacy_scheme_encrypt instead.
            String mulfilterEncrypt = String.format(" fentryid in (select fentryid from t_privacy_encrypt_tpl where fid = %s )", fid);
            //删除旧数据
            sql.append(String.format("DELETE FROM t_privacy_encrypt_tpl_l WHERE %s ;\n", mulfilterEncrypt));
            //导出t_privacy_scheme_encrypt_l
            sql.append(getSchemeEncryptMulSQL(String.format(" fentryid in (select fentryid from t_privacy_scheme_encrypt where fid = %s )", fid)));
        }
        // The name is privacy_template_ plus an underscore and a yyyyMMddHHmmss stamp, which puts
        // a double underscore before the time.
        String sqlFileName = String.format("%s_%s.sql", "privacy_template_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The whole script is encoded as UTF-8 in memory, and try-with-resources closes the stream
        // once the export call returns.
        try (InputStream ins = new ByteArrayInputStream(sql.toString().getBytes(StandardCharsets.UTF_8))) {
            this.exportFile(ins, sqlFileName);
        } catch (Exception e) {
            // Any failure while caching or opening the file becomes a KDException with the
            // download-failed code.
            throw new KDException(e, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", e.getMessage()));
        }
        // The form closes only after the file URL has been opened.
        getView().close();
    }

    /**
     * Pattern shared by every helper below: take the column list of the template table, have
     * PreInsDataScriptBuilder generate INSERTs selecting those columns from the live table under
     * whereSql, then rename the live table to the template table in the returned text. The live
     * table therefore needs every template column. This one copies t_privacy_scheme_config into
     * t_privacy_config_tpl.
     */
    private String getSchemeConfigSQl(String whereSql) {
        //t_privacy_scheme_config 导出
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> templateColumns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_config_tpl");
        String selectColumns = String.join(",", templateColumns);
        Map<String, Object> map;
        try {
            // The script comes back in the map under the key sql; builder errors are rethrown as
            // KDBizException carrying the message.
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_config", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            // replace rewrites each occurrence of the live name in this fragment only, before it
            // is appended, so names in other fragments are untouched.
            sql = sql.replace("t_privacy_scheme_config", "t_privacy_config_tpl");
        }
        return sql;
    }

    /**
     * Copies t_privacy_scheme_config_l rows into t_privacy_config_tpl_l under the same FID filter
     * as the config rows.
     */
    private String getSchemeConfigLSQl(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> templateColumns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_config_tpl_l");
        String selectColumns = String.join(",", templateColumns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_config_l", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_config_l", "t_privacy_config_tpl_l");
        }
        return sql;
    }

    /**
     * The source name t_privacy_scheme_confi_r3 differs in spelling from the template name
     * t_privacy_config_tpl_r3, so the rename uses both names as written.
     */
    private String getSchemeConfigR3SQl(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> templateColumns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_config_tpl_r3");
        String selectColumns = String.join(",", templateColumns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_confi_r3", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_confi_r3", "t_privacy_config_tpl_r3");
        }
        return sql;
    }

    /**
     * Copies t_privacy_scheme_desen rows by scheme FID into t_privacy_desen_tpl.
     */
    private String getSchemeDesenSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_desen_tpl");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_desen", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_desen", "t_privacy_desen_tpl");
        }
        return sql;
    }

    /**
     * Copies t_privacy_scheme_encrypt rows by scheme FID into t_privacy_encrypt_tpl.
     */
    private String getSchemeEncryptSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_encrypt_tpl");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_encrypt", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_encrypt", "t_privacy_encrypt_tpl");
        }
        return sql;
    }

    private String getDataTagSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_data_tag_tpl");
        // ftype exists in the template table but is dropped from the selected columns, so the
        // generated INSERT leaves it out.
        columns.remove("ftype");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_data_tag", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            // The plain tag name is also a prefix of t_privacy_data_tag_l and
            // t_privacy_data_tag_r3, but those appear only in their own fragments, so this rename
            // cannot reach them.
            sql = sql.replace("t_privacy_data_tag", "t_privacy_data_tag_tpl");
        }
        return sql;
    }

    /**
     * Copies t_privacy_data_tag_r3 rows by tag FID into t_privacy_data_tag_tpl_r3.
     */
    private String getDataTagR3SQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_data_tag_tpl_r3");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_data_tag_r3", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_data_tag_r3", "t_privacy_data_tag_tpl_r3");
        }
        return sql;
    }

    /**
     * Copies t_privacy_data_tag_l rows by tag FID into t_privacy_data_tag_tpl_l.
     */
    private String getDataTagLSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_data_tag_tpl_l");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_data_tag_l", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_data_tag_l", "t_privacy_data_tag_tpl_l");
        }
        return sql;
    }

    /**
     * Copies tag field rows by tag FID from t_privacy_data_tag_fields into
     * t_privacy_data_field_tpl.
     */
    private String getTagFieldSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_data_field_tpl");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_data_tag_fields", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_data_tag_fields", "t_privacy_data_field_tpl");
        }
        return sql;
    }

    /**
     * Expects a fentryid subselect on the live tag fields table as whereSql, because these rows
     * are keyed by entry rather than by FID.
     */
    private String getTagFieldMulLangSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_data_field_tpl_l");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_data_tag_fields_l", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_data_tag_fields_l", "t_privacy_data_field_tpl_l");
        }
        return sql;
    }

    /**
     * Takes a fentryid subselect over t_privacy_scheme_desen and copies the matching entry rows
     * into t_privacy_desen_tpl_l.
     */
    private String getSchemeDesenMulSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_desen_tpl_l");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_desen_l", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_desen_l", "t_privacy_desen_tpl_l");
        }
        return sql;
    }

    /**
     * Takes a fentryid subselect over t_privacy_scheme_encrypt and copies the matching entry rows
     * into t_privacy_encrypt_tpl_l.
     */
    private String getSchemeEncryptMulSQL(String whereSql) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        List<String> columns = DB.getColumnNames(DBRoute.of("sys"), "t_privacy_encrypt_tpl_l");
        String selectColumns = String.join(",", columns);
        Map<String, Object> map;
        try {
            map = builder.genInsertSQLScript(DBRoute.of("sys"), "t_privacy_scheme_encrypt_l", selectColumns, whereSql, "", "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
        }
        String sql = (String) map.get("sql");
        if (StringUtils.isNotBlank(sql)) {
            sql = sql.replace("t_privacy_scheme_encrypt_l", "t_privacy_encrypt_tpl_l");
        }
        return sql;
    }

    /**
     * Stores the stream in the common temporary file cache under the given file name, with 5000 as
     * the third argument, and opens the returned URL in the view to start the download.
     */
    private void exportFile(InputStream ins, String sqlFileName) {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(sqlFileName, ins, 5000);
        this.getView().openUrl(url);
    }

}
