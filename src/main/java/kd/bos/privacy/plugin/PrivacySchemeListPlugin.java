/*
 * Backs the privacy scheme list. It plugs in a data provider that, for each fetched page, finds
 * which schemes are not in encrypt status 1 and keeps their ids in schemeIds. packageData uses
 * those ids to show the scheme status column as 0 or 1, and the export dialog receives them.
 * Deleting is blocked while a selected scheme is being published or uses an encryption algorithm
 * other than NO, a finished delete clears the privacy data center cache, and without a license the
 * add and delete buttons are hidden.
 */
package kd.bos.privacy.plugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrivacySchemeListPlugin extends AbstractListPlugin {

    private final static Log log = LogFactory.getLog(PrivacySchemeListPlugin.class);

    /**
     * 删除打标签
     */
    private final static String KEY_BTN_DELETE = "labelap_del";
    /**
     * Scheme entity queried by the delete check.
     */
    private final static String SCHEME_ENTRY = "t_privacy_scheme_config";
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";
    /**
     * The ids from the last page this list fetched: schemes whose encrypt status is not '1'.
     */
    private Set<Long> schemeIds = new HashSet<>(1);

    @Override
    public void initialize() {
        super.initialize();
        // The export button stays visible only for the Kingdee ISV.
        if (!ISVServiceHelper.isKingdeeISV()) {
            this.getView().setVisible(false, "tblexport");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(KEY_BTN_DELETE);
        super.registerListener(e);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The list fetches its pages through the nested provider, which fills schemeIds.
        args.setListDataProvider(new PrivacySchemeListDataProvider());
    }

    /**
     * 控制删除加密中或已加密的隐私方案
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Button btn = (Button) evt.getSource();
        // The key is lowercased before it is compared with the lowercase constant.
        String key = btn.getKey().toLowerCase();
        if (KEY_BTN_DELETE.equals(key)) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            HashSet<Object> idSets = new HashSet<>(rows.size());
            for (ListSelectedRow row : rows) {
                idSets.add(row.getPrimaryKeyValue());
            }
            // Looks for any selected scheme whose encrypt status is '0' or whose algorithm is not
            // NO. A selection with status '1' and algorithm NO matches nothing, so the delete goes
            // ahead.
            QFilter filter = new QFilter("id", "in", idSets);
            QFilter encryptFilter = new QFilter("t_privacy_scheme_encrypt.fencrypt_status", "=", '0').or(new QFilter("t_privacy_scheme_encrypt.fencrypt_algorithm", "!=", "NO"));
            QFilter[] filters = {filter, encryptFilter};
            // queryOne yields a single matching scheme, so the message reflects only that one.
            DynamicObject config = QueryServiceHelper.queryOne(SCHEME_ENTRY, "id,t_privacy_scheme_encrypt.fencrypt_algorithm,t_privacy_scheme_encrypt.fencrypt_status", filters);
            if (config != null) {
                if ("0".equals(config.getString("t_privacy_scheme_encrypt.fencrypt_status"))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("方案正在发布中，不允许删除。", "PrivacySchemeListPlugin_0", BOS_PRIVACY_PLUGIN));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("隐私方案中已有数据被加密，不允许删除。", "PrivacySchemeListPlugin_1", BOS_PRIVACY_PLUGIN));
                }
                // Cancelling stops the delete, and super.beforeClick runs only when nothing blocks
                // it.
                evt.setCancel(true);
                return;
            }
        }
        super.beforeClick(evt);
    }

    //删除方案后清理缓存
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("delete".equalsIgnoreCase(afterDoOperationEventArgs.getOperateKey())) {
            // Clears the cached privacy data after a delete, so a removed scheme is no longer
            // served from the cache.
            PrivacyDataCenterManager.clearCache();
        } else if ("tblexport".equals(afterDoOperationEventArgs.getOperateKey())) {
            showPrivacySchemeExport();
        }else if ("bar_add_tempalte".equals(afterDoOperationEventArgs.getOperateKey())) {
            showPrivacySchemeTemplate();
        }
    }

    /**
     * 查询是否已被加密
     *
     */
    class PrivacySchemeListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int end) {
            // Builds on the standard page fetch and only adds the status lookup. An empty page
            // returns before any SQL runs.
            DynamicObjectCollection rows = super.getData(start, end);
            if (rows.isEmpty()) {
                return rows;
            }
            HashSet<Object> idSets = new HashSet<>(rows.size());
            for (DynamicObject row : rows) {
                idSets.add(row.getPkValue());
            }
            // The page's primary keys are joined with commas into the IN list. For example, ids 11
            // and 12 give fid in (11,12) and fencrypt_status != '1'.
            String sql = String.format("select fid from t_privacy_scheme_encrypt where fid in (%s) and fencrypt_status != '%s'", StringUtils.join(idSets.toArray(), ","), '1');
            try {
                // Replaces schemeIds with this page's result on every fetch, so the set never
                // holds ids from earlier pages.
                schemeIds = DB.query(new DBRoute("sys"), sql, null, new ResultSetHandler<Set<Long>>() {
                    @Override
                    public Set<Long> handle(ResultSet rs) throws SQLException {
                        Set<Long> schemeIds = new HashSet<>(6);
                        while (rs.next()) {
                            schemeIds.add(rs.getLong(1));
                        }
                        return schemeIds;
                    }
                });
            } catch (Exception e) {
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
                // A failure is rethrown as a KDException whose message includes the SQL text.
                throw new KDException(e, BosErrorCode.sQL, msg);
            }
            return rows;
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        if ("fscheme_status".equalsIgnoreCase(columnDesc.getFieldKey())) {
            // Relies on getData having loaded schemeIds for this page: rows found there show '0',
            // and all others show '1'.
            e.setFormatValue(schemeIds.contains(rowData.get("id")) ? '0' : '1');
        }
        super.packageData(e);
    }

    private void showPrivacySchemeExport() {
        this.getModel().getEntryEntity(SCHEME_ENTRY);
        FormShowParameter parameter = new FormShowParameter();
        // Gives the export form the ids collected for the last fetched page.
        parameter.setCustomParam("schemeIds", schemeIds);
        parameter.setFormId("privacy_scheme_export");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    private void showPrivacySchemeTemplate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("privacy_scheme_add_temp");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Only warns; the list still opens when the privacy center is disabled.
        if (!PrivacyDataCenterManager.isEnable()) {
            this.getView().showErrorNotification(ResManager.loadKDString("隐私中心未启用，配置数据将不会生效，请联系管理员开启。",
                    "PrivacySchemeListPlugin_2", BOS_PRIVACY_PLUGIN));
        }
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        LicenseCheckResult checkResult = PrivacyPluginUtil.getLicenseCheckResult();
        // A null license result leaves both buttons visible; only an explicit no-license result
        // hides them.
        if (checkResult != null && !checkResult.getHasLicense()) {
            this.getView().setVisible(Boolean.FALSE, "tblnew");
            ListCardView cardView = getControl("cardview");
            Map<String, Object> clientMeta = cardView.getClientMeta();
            // The delete label lives in the card view's client metadata, so it is hidden by
            // editing that tree rather than through setVisible.
            invisibleLabelap_del((List<Map<String, Object>>) clientMeta.get("items"));
            log.info("no license, button [add,delete] setVisible false ");
        }
    }

    /**
     * Walks the nested items lists depth first and sets vi to 0 on labelap_del. The break ends the
     * scan only at the level where the label is found, and a null list ends a branch.
     */
    private void invisibleLabelap_del(List<Map<String, Object>> items) {
        if(items == null){
            return;
        }
        for (Map<String, Object> item : items) {
            if ("labelap_del".equals(item.get("id"))) {
                item.put("vi", 0);
                break;
            }
            invisibleLabelap_del((List<Map<String, Object>>) item.get("items"));
        }
    }

}
