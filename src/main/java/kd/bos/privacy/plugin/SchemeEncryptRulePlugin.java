/*
 * Loads and saves a privacy scheme's encryption algorithm and its field desensitization rules,
 * keyed by the Long "pkid" custom parameter the opener passes in. When new data is created, the
 * scheme's encrypt row fills the "combofield" combo and its desensitize rows rebuild the
 * "entryentity" grid. The "addrule" item opens a modal rule form, and the map it returns is
 * appended as a grid row. The "btnsettingsave" item writes the combo value and the grid back
 * inside one new transaction. Between load and save the grid is the only copy of the rules,
 * because saving deletes every stored rule for the scheme and reinserts the grid rows.
 */
package kd.bos.privacy.plugin;

import java.sql.Types;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/** 加密类型 页面**/
public class SchemeEncryptRulePlugin  extends AbstractFormPlugin {
    /**
     * Form id of the modal page opened by "addrule"; its returned map is consumed in
     * closedCallBack.
     */
    private static final String FORMID_DATA_DESENT_RULES ="privacy_data_desent_rules";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Both fill methods filter on this id, so the opener must supply "pkid" as a Long naming
        // the scheme to show.
        Long pkId = (Long)this.getView().getFormShowParameter().getCustomParam("pkid");
        this.fillEncryptType(pkId);
        this.fillDesensitizeRules(pkId);
    }

    @Override
    public void afterBindData(EventObject e) {

    }

    /**获取下拉字段的加密方式**/
    private void fillEncryptType(Long pkId) {

        // Reads at most one encryption row for the scheme.
        SqlBuilder sb = new SqlBuilder();
        sb.append("select top 1 fencrypt_algorithm from t_privacy_scheme_encrypt where ");
        sb.append("fscheme_id ="+pkId);
        try (DataSet rs = DB.queryDataSet("SchemeRuleSettingPlugin.fillEncryptType", DBRoute.of("sys"), sb)) {
            // With no row for the scheme the combo is left untouched, keeping whatever default the
            // new data had.
            if (rs != null && rs.hasNext()) {
                this.getView().getModel().setValue("combofield",rs.next().get("fencrypt_algorithm"));
            }
        }
    }



    /**填充字段脱敏规则**/
    private void fillDesensitizeRules(Long pkId) {
        // Clearing first makes the grid mirror the table exactly, so loading again never
        // duplicates rows.
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        entryRows.clear();
        SqlBuilder sb = new SqlBuilder();
        sb.append("select fscheme_id,fplugin,fdata_classify,fid,fdesensitize_type,fdesensitize_code,fdesensitize_desc from t_privacy_scheme_desensitize where ");
        sb.append("fscheme_id ="+pkId);
        try (DataSet rs = DB.queryDataSet("SchemeRuleSettingPlugin.fillDesensitizeRules", DBRoute.of("sys"), sb)) {
            // Adds one grid row per stored rule, in result-set order.
            while (rs.hasNext()) {
                Row row = rs.next();
                DynamicObject entryRow = entryRows.addNew();
                entryRow.set("dataclassify", row.getString("fdata_classify"));
                entryRow.set("desensitizetype", row.getString("fdesensitize_type"));
                entryRow.set("desensitizecode", row.getString("fdesensitize_code"));
                entryRow.set("desensitizedesc", row.getString("fdesensitize_desc"));
                entryRow.set("plugin", row.getString("fplugin"));
                // The stored id is kept on the row, but batchInsertDesensitize generates fresh ids
                // on save, so this value is not written back.
                entryRow.set("fid", row.getLong("fid"));
            }

        }
    }




    /**
     * Decides the write by comparing the combo value with the stored one. With a stored row, an
     * empty new value deletes it, a different value updates it, and an equal value writes nothing.
     * With no stored row, a non-empty value is inserted with a new id and fencrypt_sys "MC".
     * Example: stored "A" and combo "B" runs only the update.
     */
    private void saveEncryptType(Long pkId){
        //判断是否拥有记录。
        SqlBuilder sb = new SqlBuilder();
        sb.append("select top 1 fencrypt_algorithm from t_privacy_scheme_encrypt where ");
        sb.append("fscheme_id ="+pkId);
        try (DataSet rs = DB.queryDataSet("SchemeRuleSettingPlugin.fillEncryptType", DBRoute.of("sys"), sb)) {
            ComboEdit cbField = this.getView().getControl("combofield");
            String newValue = cbField.getModel().getDataEntity().getString(0);
            if(rs != null){
                if(rs.hasNext()){
                    //更新
                    Row row = rs.next();
                    String oldValue =  row.getString("fencrypt_algorithm");
                    if(StringUtils.isEmpty(newValue)){
                        //删除
                        SqlParameter[] paras = {
                                new SqlParameter(":fscheme_id", Types.BIGINT, pkId)
                        };
                        //构建删除语句
                        String sql = "delete t_privacy_scheme_encrypt  where fscheme_id =? ";
                        DB.execute(DBRoute.of("sys"),sql, paras);
                    }else if(!newValue.equals(oldValue)){
                        //更新语句
                        SqlParameter[] paras = {
                                new SqlParameter(":fencrypt_algorithm", Types.VARCHAR, newValue),
                                new SqlParameter(":fscheme_id", Types.BIGINT, pkId)
                        };
                        //构建更新语句
                        String sql = "update t_privacy_scheme_encrypt set fencrypt_algorithm = ? where fscheme_id =? ";
                        DB.execute(DBRoute.of("sys"),sql, paras);
                    }
                }else{
                    //新增
                    if(!StringUtils.isEmpty(newValue)){
                        //新增语句
                        SqlParameter[] paras = {
                                new SqlParameter(":FID", Types.BIGINT, DB.genLongId("t_privacy_scheme_encrypt")),
                                new SqlParameter(":FSCHEME_ID", Types.BIGINT, pkId),
                                new SqlParameter(":FENCRYPT_ALGORITHM",  Types.VARCHAR, newValue),
                                new SqlParameter(":FENCRYPT_SYS",  Types.VARCHAR, "MC")

                        };
                        //构建插入语句
                        String sql = "insert into t_privacy_scheme_encrypt(fid,fscheme_id,fencrypt_algorithm,fencrypt_sys) values (?,?,?,?);";

                        DB.execute(DBRoute.of("sys"),sql, paras);
                    }
                }
            }
        }
        // Shown after every branch, including the ones that write nothing.
        this.getView().showSuccessNotification(ResManager.loadKDString(
                "保存成功", "SchemeEncryptRulePlugin_0", "bos-privacy-plugin"));
    }



    /**
     * Replace-all save: the delete must run before the inserts, or it would also remove the rows
     * just written. Rows removed from the grid therefore vanish from the table, and no row is ever
     * updated in place.
     */
    private void saveDesensitizeRules(Long pkId){
        //删除已有的脱敏规则
        this.delAllDesensitize(pkId);
        //batchInsert
        this.batchInsertDesensitize(pkId);
    }

    /**清空已有的脱敏规则*/
    private void delAllDesensitize(Long pkId){
        // Removes every rule of the scheme whatever its contents.
        SqlParameter[] paras = {
                new SqlParameter(":fscheme_id", Types.BIGINT, pkId)
        };
        //构建删除语句
        String sql = "delete t_privacy_scheme_desensitize  where fscheme_id =? ";
        DB.execute(DBRoute.of("sys"),sql, paras);
    }

    /**批量新增字段脱敏规则*/
    private void batchInsertDesensitize(Long pkId){
        // An empty grid inserts nothing, leaving the scheme with no rules after the preceding
        // delete.
        DynamicObjectCollection entryRows= this.getView().getModel().getEntryEntity("entryentity");
        //构建插入语句
        String sql = "insert into t_privacy_scheme_desensitize(fscheme_id,fplugin,fdata_classify,fid,fdesensitize_desc,fdesensitize_code,fdesensitize_type) values (?,?,?,?,?,?,?);";
        // Each grid row becomes its own insert with a newly generated id.
        for(DynamicObject entryRow: entryRows) {
            SqlParameter[] paras = {
                    new SqlParameter(":FSCHEME_ID", Types.BIGINT, pkId),
                    new SqlParameter(":FPLUGIN",  Types.VARCHAR, entryRow.get("plugin")),
                    new SqlParameter(":FDATA_CLASSIFY",  Types.VARCHAR, entryRow.get("dataClassify")),
                    new SqlParameter(":FID", Types.BIGINT, DB.genLongId("t_privacy_scheme_desensitize")),
                    new SqlParameter(":FDESENSITIZE_DESC",  Types.VARCHAR, entryRow.get("desensitizedesc")),
                    new SqlParameter(":FDESENSITIZE_CODE",  Types.VARCHAR, entryRow.get("desensitizeCode")),
                    new SqlParameter(":FDESENSITIZE_TYPE",  Types.VARCHAR, entryRow.get("desensitizeType"))

            };
            DB.execute(DBRoute.of("sys"),sql, paras);
        }

    }


    @Override
    public void registerListener(EventObject e) {
        // Registers both toolbars so itemClick receives "addrule" and "btnsettingsave" from either
        // of them.
        this.addItemClickListeners("toolbarap", "advcontoolbarap");
        super.registerListener(e);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        Long pkId=null;
        switch (evt.getItemKey()) {
            //跳转到新增脱敏规则页面
            case "addrule":

                // Takes the scheme id from the view that owns the clicked toolbar and forwards it,
                // so the rule form knows its scheme.
                pkId = (Long)((Toolbar)evt.getSource()).getView().getFormShowParameter().getCustomParam("pkid");
                Map<String,Object> para = new HashMap<>();
                para.put("formId",FORMID_DATA_DESENT_RULES);
                para.put("pkid",pkId);
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
                // The "addrule" action id routes the rule form's result to closedCallBack.
                showParameter.setCloseCallBack(new CloseCallBack(this, "addrule"));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
                break;
            case "btnsettingsave":
                //保存
                pkId = (Long)((Toolbar)evt.getSource()).getView().getFormShowParameter().getCustomParam("pkid");
                // Runs both saves in one new transaction so the encrypt row and the rule rows are
                // written together.
                try (TXHandle tx = TX.requiresNew("saveDesensitizeRules")) {
                    this.saveEncryptType(pkId);
                    this.saveDesensitizeRules(pkId);
                }
                break;
            default:
                break;
        }
        // Runs for every item key after the local handling.
        super.itemClick(evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only rule-form results are handled; a null return, such as closing without data, adds no
        // row.
        if ("addrule".equalsIgnoreCase(actionId)) {
            Map<String, Object> ret = (Map)closedCallBackEvent.getReturnData();
            if (ret == null) {
                return;
            }

            // Appends the row at the end and uses its index for every field set below; nothing
            // reaches the database until "btnsettingsave".
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("dataclassify", ret.get("dataclassify"), rowIndex);
            this.getModel().setValue("desensitizetype", ret.get("desensitizetype"), rowIndex);
            this.getModel().setValue("desensitizecode", ret.get("desensitizecode"), rowIndex);
            this.getModel().setValue("desensitizedesc", ret.get("desensitizedesc"), rowIndex);
            this.getModel().setValue("plugin", ret.get("plugin"), rowIndex);
        }

    }
}
