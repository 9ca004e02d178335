/*
 * Creates a privacy scheme and its data security tag by copying a chosen template into the scheme
 * and tag tables on the "sys" route. When the form opens, afterCreateNewData fills the scheme
 * code, template id and localized name from the custom parameters and the template's locale table,
 * and afterBindData fills the encryption combo from the encryption schemes. On confirm,
 * addPrivacySchemeAddByTemplate runs a chain of checks, lowercases table and field names, and
 * then, inside one transaction, calls addDataTag before addPrivacyConfig. That order matters
 * because addDataTag fills labIdMap with the new tag field entry ids, which the encrypt and
 * desensitize rows read as flabelid. The small interface fields delegate straight to the
 * platform's static helpers.
 */
package kd.bos.privacy.plugin;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.utils.PrivacyTaskUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 选择隐私方案模板后页面
 */
public class PrivacySchemeAddByTemplatePlugin extends AbstractFormPlugin implements ClickListener {
    private static final Log logger = LogFactory.getLog(PrivacySchemeAddByTemplatePlugin.class);

    /**
     * Control keys of the back and confirm buttons; initialize registers both, and click switches
     * on them.
     */
    private static final String KEY_BTN_BACK = "butto_back";
    private static final String KEY_BTN_SURE = "button_sure";
    /**
     * Property names read from template rows: the tag field rows use the ffield and fentity keys,
     * and the encrypt rows use the fencrypt keys.
     */
    private static final String FFIELD_IDENT = "ffield_ident";
    private static final String FENTITY_NUMBER = "fentity_number";
    private static final String FFIELD_DESC = "ffield_desc";
    private static final String FENCRYPT_ALGORITHM = "fencrypt_algorithm";
    private static final String FENCRYPT_TABLE_NAME = "fencrypt_table_name";
    private static final String FENCRYPT_FIELD_NAME = "fencrypt_field_name";
    private static final String FENCRYPT_ENTITY_NUMBER = "fencrypt_entity_number";
    private static final String FENCRYPT_STATUS = "fencrypt_status";
    /**
     * Combo value for "no encryption". It is also compared with the fencrypt_algorithm of template
     * rows and of existing encryption rules to choose the status and task type.
     */
    private static final String NO = "NO";
    /**
     * Key of the encryption combo; its selected value is either NO or the primary key of an
     * encryption scheme as a string.
     */
    private static final String COMBO_ENCRYPT = "combo_encrypt";
    /**
     * Resource project passed to ResManager.loadKDString for every localized message in this
     * plugin.
     */
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";
    private static final String EN_US = "en_US";
    private static final String ZH_TW = "zh_TW";
    /**
     * Maps "entityNumber$fieldIdent" to the entry id generated for that tag field row.
     * buildTagFieldsSqlParameter fills it during addDataTag, and buildEncryptSqlParameter and
     * buildDesenSqlParameter read it for flabelid, so a pair with no matching tag field gives a
     * null label id.
     */
    private Map<String, Object> labIdMap = new HashMap<>();

    /**
     * Starts true. addPrivacyConfig sets it to false when no encryption task parameters were
     * built, and addPrivacySchemeAddByTemplate reads it afterwards to choose between a success
     * notice and the confirm form.
     */
    private boolean isTask = true;

    /**
     * Thin seam over the static DB calls that this plugin uses for queries and batch inserts.
     */
    interface IDB {
        <T> T query(DBRoute dbRoute, String sql, ResultSetHandler<T> rh);

        DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql);

        boolean execute(DBRoute dbRoute, String sql, Object[] params);

        int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList);
    }

    /**
     * Passes each call to the matching DB method unchanged.
     */
    private IDB idb = new IDB() {
        @Override
        public <T> T query(DBRoute dbRoute, String sql, ResultSetHandler<T> rh) {
            return DB.query(dbRoute, sql, rh);
        }

        @Override
        public DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql) {
            return DB.queryDataSet(algoKey, dbRoute, sql);
        }

        @Override
        public boolean execute(DBRoute dbRoute, String sql, Object[] params) {
            return DB.execute(dbRoute, sql, params);
        }

        @Override
        public int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
            return DB.executeBatch(dbRoute, sql, paramsList);
        }
    };

    /**
     * Seam over BusinessDataServiceHelper for loading templates, tags and encryption schemes.
     */
    interface IBusinessDataServiceHelper {

        DynamicObject[] load(Object[] pkArray, DynamicObjectType type);

        DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters);

        Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters);
    }

    /**
     * Delegates each overload to the BusinessDataServiceHelper method with the same signature.
     */
    private IBusinessDataServiceHelper businessDataServiceHelper = new IBusinessDataServiceHelper() {
        @Override
        public DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
            return BusinessDataServiceHelper.load(pkArray, type);
        }

        @Override
        public DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
            return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
        }

        @Override
        public Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
            return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
        }
    };

    /**
     * Seam over the entity metadata lookup used to get the dynamic object types of the template
     * entities.
     */
    interface IEntityMetadataCache {
        MainEntityType getDataEntityType(String number);
    }

    private IEntityMetadataCache entityMetadataCache = new IEntityMetadataCache() {
        @Override
        public MainEntityType getDataEntityType(String number) {
            return EntityMetadataCache.getDataEntityType(number);
        }
    };

    /**
     * Seam over QueryServiceHelper.exists, used for the uniqueness and metadata-existence checks.
     */
    interface IQueryServiceHelper {
        boolean exists(String entityName, QFilter[] qFilters);
    }

    private IQueryServiceHelper queryServiceHelper = new IQueryServiceHelper() {
        @Override
        public boolean exists(String entityName, QFilter[] qFilters) {
            return QueryServiceHelper.exists(entityName, qFilters);
        }
    };

    /**
     * Seam over PrivacyTaskUtils: reading existing encryption rules, building and logging task
     * parameters, updating the algorithm field and building privacy tables.
     */
    interface IPrivacyTaskUtils {

        Map<String, Map<String, Object>> queryAllEncryptData(Object fid, DynamicObjectCollection entryData);

        SqlParameter[] buildSqlParameter(Long schemeId, DynamicObject newObj, int taskType, String oldEncryptType);

        void printTaskLog(SqlParameter[] sqlParameter, int taskType);

        void updateEncryptAlgorithmField(DynamicObjectCollection collection);

        void buildPrivacyTable(Set<String> entityNumberSet);
    }

    /**
     * Forwards each method to the PrivacyTaskUtils static of the same name.
     */
    private IPrivacyTaskUtils privacyTaskUtils = new IPrivacyTaskUtils() {
        @Override
        public Map<String, Map<String, Object>> queryAllEncryptData(Object fid, DynamicObjectCollection entryData) {
            return PrivacyTaskUtils.queryAllEncryptData(fid, entryData);
        }

        @Override
        public SqlParameter[] buildSqlParameter(Long schemeId, DynamicObject newObj, int taskType, String oldEncryptType) {
            return PrivacyTaskUtils.buildSqlParameter(schemeId, newObj, taskType, oldEncryptType);
        }

        @Override
        public void printTaskLog(SqlParameter[] sqlParameter, int taskType) {
            PrivacyTaskUtils.printTaskLog(sqlParameter, taskType);
        }

        @Override
        public void updateEncryptAlgorithmField(DynamicObjectCollection collection) {
            PrivacyTaskUtils.updateEncryptAlgorithmField(collection);
        }

        @Override
        public void buildPrivacyTable(Set<String> entityNumberSet) {
            PrivacyTaskUtils.buildPrivacyTable(entityNumberSet);
        }
    };

    /**
     * Seam over BaseTask.batchSave, which receives the task parameter arrays collected in
     * addPrivacyConfig.
     */
    interface IBaseTask {
        void batchSave(List<Object[]> sqlParams);
    }

    private IBaseTask baseTask = new IBaseTask() {
        @Override
        public void batchSave(List<Object[]> sqlParams) {
            BaseTask.batchSave(sqlParams);
        }
    };

    /**
     * Registers this plugin as the click listener of both buttons so that click receives their
     * events.
     */
    @Override
    public void initialize() {
        super.initialize();
        addClickListeners(KEY_BTN_BACK, KEY_BTN_SURE);
    }

    /**
     * Prefills the new form from the parameters its opener passed: "number" becomes the scheme
     * code and "fid" the template id.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        this.getModel().setValue("fscheme_code", showParameter.getCustomParam("number"));
        this.getModel().setValue("fid", showParameter.getCustomParam("fid"));

        // Each t_privacy_config_tpl_l row for the template gives one locale's scheme name, and
        // LocaleString gathers them by locale id. With zero rows the name stays empty, and
        // confirming then stops at the empty-name check unless the user types a name.
        String sql = "select fpkid,fid,flocaleid,fscheme_name from t_privacy_config_tpl_l where fid = ?";
        Object[] params = new Object[]{showParameter.getCustomParam("fid")};
        LocaleString localeString = DB.query(DBRoute.of("sys"), sql, params, new ResultSetHandler<LocaleString>() {
            @Override
            public LocaleString handle(ResultSet rs) throws Exception {
                LocaleString localeString = new LocaleString();
                while (rs.next()) {
                    String localeId = rs.getString("flocaleid");
                    localeString.setItem(localeId, rs.getString("fscheme_name"));
                }
                return localeString;
            }
        });
        // The localized name is stored whole, so the per-locale values later become the rows of
        // t_privacy_scheme_config_l.
        this.getModel().setValue("fscheme_name", localeString);
    }

    /**
     * The combo items are built after binding, once the combo control is available on the view.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initEncryptAlgorithm();
    }

    /**
     * 按钮点击事件监听
     */
    @Override
    public void click(EventObject evt) {
        // Back reopens the template chooser; confirm creates the scheme and then refreshes the
        // cache and the parent view.
        super.click(evt);
        Button button = (Button) evt.getSource();
        switch (button.getKey()) {
            // Closes this view and opens privacy_scheme_add_temp as a modal of the parent;
            // sendFormAction pushes the parent's pending actions to the client because this view
            // is closing.
            case KEY_BTN_BACK:
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("privacy_scheme_add_temp");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().close();
                this.getView().getParentView().showForm(parameter);
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            // The cache clear and parent refresh run after every confirm, because
            // addPrivacySchemeAddByTemplate reports validation failures through notifications and
            // returns normally.
            case KEY_BTN_SURE:
                addPrivacySchemeAddByTemplate();
                PrivacyDataCenterManager.clearCache();
                this.getView().getParentView().updateView();
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the encryption choices: first the NO item captioned "no encryption", then one item
     * per encryption scheme except the one numbered LICENCE-SIGNATURE.
     */
    private void initEncryptAlgorithm() {
        ComboEdit encryptCombo = this.getControl(COMBO_ENCRYPT);
        List<ComboItem> comboItems = new ArrayList<>(6);
        ComboItem defaultItem = new ComboItem();
        defaultItem.setValue(NO);
        defaultItem.setCaption(new LocaleString(ResManager.loadKDString("不加密", "PrivacySchemeAddByTemplatePlugin_0", BOS_PRIVACY_PLUGIN)));
        comboItems.add(defaultItem);

        // Schemes come from the cache, so their order follows the values of the returned map.
        QFilter filter = new QFilter("number", "!=", "LICENCE-SIGNATURE");
        Map<Object, DynamicObject> data = businessDataServiceHelper.loadFromCache("perm_encryptionscheme",
                "id, number, name, enable", new QFilter[]{filter});
        List<DynamicObject> encryptSchemes = new ArrayList<>(data.values());
        for (DynamicObject scheme : encryptSchemes) {
            ComboItem item = new ComboItem();
            // The value is the scheme's primary key as a string; addPrivacySchemeAddByTemplate
            // turns it back into a Long with Long.parseLong.
            item.setValue(scheme.getPkValue().toString());
            item.setCaption(new LocaleString(scheme.getString("name")));
            // Disabled schemes are still added but hidden, so they cannot be picked from the list.
            item.setItemVisible(scheme.getBoolean("enable"));
            comboItems.add(item);
        }
        encryptCombo.setComboItems(comboItems);
    }

    /**
     * 根据模板新增隐私方案
     */
    private void addPrivacySchemeAddByTemplate() {
        // Runs the checks in order and stops at the first failure with a notification. Only when
        // all of them pass does it write the tag and scheme in one transaction. An empty choice is
        // rejected, NO skips the enable check, and any other value is a scheme id that must be
        // enabled.
        String encryptType = (String) this.getModel().getValue(COMBO_ENCRYPT);
        if (StringUtils.isEmpty(encryptType)) {
            this.getView().showErrorNotification(ResManager.loadKDString("未选择加密方案，请检查。", "PrivacySchemeAddByTemplatePlugin_1", BOS_PRIVACY_PLUGIN));
            return;
        } else if (!NO.equals(encryptType)) {
            // Turns the combo value back into the scheme id, for example "1234" becomes 1234L, for
            // the enable check and the error text.
            Long encryptAlgorithmId = Long.parseLong(encryptType);
            if (!PermissionServiceHelper.checkSchemeEnable(encryptAlgorithmId)) {
                this.getView().showErrorNotification(String.format(
                        ResManager.loadKDString("加密方案【%1$s】未启用，请检查。", "PrivacySchemeAddByTemplatePlugin_2", BOS_PRIVACY_PLUGIN), encryptAlgorithmId));
                return;
            }
        }
        // Loads the template by the fid set in afterCreateNewData; an empty result means the
        // template no longer exists.
        DynamicObject[] configTemplates = businessDataServiceHelper.load(new Object[]{this.getModel().getValue("fid")},
                entityMetadataCache.getDataEntityType("t_privacy_config_temp"));
        // A length of zero means no template row matched the id, so nothing is created.
        if (configTemplates.length <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("模板不存在，请重新选择。", "PrivacySchemeAddByTemplatePlugin_3", BOS_PRIVACY_PLUGIN));
            return;
        }
        DynamicObject configTemplate = configTemplates[0];

        // The scheme code must not match any existing t_privacy_scheme_config row.
        String schemeCode = (String) this.getModel().getValue("fscheme_code");
        QFilter schemeCodeFilter = new QFilter("fscheme_code", "=", schemeCode);
        if (queryServiceHelper.exists("t_privacy_scheme_config", new QFilter[]{schemeCodeFilter})) {
            this.getView().showErrorNotification(ResManager.loadKDString("方案编码已存在，无法新增。", "PrivacySchemeAddByTemplatePlugin_4", BOS_PRIVACY_PLUGIN));
            return;
        }

        // The name is read as an OrmLocaleValue; an empty one stops creation before the uniqueness
        // check.
        OrmLocaleValue schemeName = (OrmLocaleValue) this.getModel().getValue("fscheme_name");
        if (schemeName.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("方案名称不能为空，无法新增。", "PrivacySchemeAddByTemplatePlugin_5", BOS_PRIVACY_PLUGIN));
            return;
        }

        // Uniqueness is checked only for the value in the current locale, taken with
        // getLocaleValue.
        QFilter schemeNameFilter = new QFilter("fscheme_name", "=", schemeName.getLocaleValue());
        if (queryServiceHelper.exists("t_privacy_scheme_config", new QFilter[]{schemeNameFilter})) {
            this.getView().showErrorNotification(ResManager.loadKDString("方案名称已存在，无法新增。", "PrivacySchemeAddByTemplatePlugin_6", BOS_PRIVACY_PLUGIN));
            return;
        }

        // The template's fdatalabelid points to the data tag template whose fields, locale rows
        // and reference rows are copied.
        DynamicObject[] dataTagTemps = businessDataServiceHelper.load(new Object[]{configTemplate.getDynamicObject("fdatalabelid").get("id")},
                entityMetadataCache.getDataEntityType("privacy_data_tags_temp"));
        if (dataTagTemps.length <= 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("模板中的数据安全标签不存在，请重新选择。", "PrivacySchemeAddByTemplatePlugin_7", BOS_PRIVACY_PLUGIN));
            return;
        }
        DynamicObject dataTagtemp = dataTagTemps[0];

        // A tag with the same fnumber blocks creation, so the template's tag is created at most
        // once.
        if (existPrivacyDataTag(dataTagtemp.getString("fnumber"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据标签已存在，无法使用此模板新增。", "PrivacySchemeAddByTemplatePlugin_8", BOS_PRIVACY_PLUGIN));
            return;
        }

        // Table and field names are lowercased with Locale.ENGLISH, so the result does not depend
        // on the server's default locale. The lowered values are what get inserted, and the
        // encrypt names also form the lookup key in addPrivacyConfig.
        DynamicObjectCollection coll = dataTagtemp.getDynamicObjectCollection("t_privacy_data_field_temp");
        for (DynamicObject dObj : coll) {
            String ftable_name = dObj.getString("ftable_name");
            if (StringUtils.isNotEmpty(ftable_name)) {
                dObj.set("ftable_name", ftable_name.toLowerCase(Locale.ENGLISH));
            }
            String ffield_name = dObj.getString("ffield_name");
            if (StringUtils.isNotEmpty(ffield_name)) {
                dObj.set("ffield_name", ffield_name.toLowerCase(Locale.ENGLISH));
            }
        }
        // Lowercases the desensitize rows' table and field names in the same way.
        DynamicObjectCollection desenColl = configTemplate.getDynamicObjectCollection("t_privacy_desen_template");
        for (DynamicObject dObj : desenColl) {
            String fdense_table_name = dObj.getString("fdense_table_name");
            if (StringUtils.isNotEmpty(fdense_table_name)) {
                dObj.set("fdense_table_name", fdense_table_name.toLowerCase(Locale.ENGLISH));
            }
            String fdense_field_name = dObj.getString("fdense_field_name");
            if (StringUtils.isNotEmpty(fdense_field_name)) {
                dObj.set("fdense_field_name", fdense_field_name.toLowerCase(Locale.ENGLISH));
            }
        }
        // Lowercases the encrypt rows, which addPrivacyConfig then uses to match existing
        // encryption rules.
        DynamicObjectCollection encryptColl = configTemplate.getDynamicObjectCollection("t_privacy_encrypt_temp");
        for (DynamicObject dObj : encryptColl) {
            String fencrypt_table_name = dObj.getString(FENCRYPT_TABLE_NAME);
            if (StringUtils.isNotEmpty(fencrypt_table_name)) {
                dObj.set(FENCRYPT_TABLE_NAME, fencrypt_table_name.toLowerCase(Locale.ENGLISH));
            }
            String fencrypt_field_name = dObj.getString(FENCRYPT_FIELD_NAME);
            if (StringUtils.isNotEmpty(fencrypt_field_name)) {
                dObj.set(FENCRYPT_FIELD_NAME, fencrypt_field_name.toLowerCase(Locale.ENGLISH));
            }
        }

        // Each conflicting field adds "[ident desc]/". The trailing slash is removed before
        // display, so "[f1 d1]/[f2 d2]/" is shown as "[f1 d1]/[f2 d2]".
        StringBuilder errorMsg = existPrivacyDataTagFields(dataTagtemp);
        if (StringUtils.isNotBlank(errorMsg.toString())) {
            // Safe on this branch because the text is not blank, so at least one entry and its
            // slash are present.
            errorMsg.deleteCharAt(errorMsg.length() - 1);
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s已经被其他标签引用，无法使用此模板新增。", "PrivacySchemeAddByTemplatePlugin_9", BOS_PRIVACY_PLUGIN), errorMsg.toString()));
            return;
        }

        // The tag id is generated before the transaction and shared: addDataTag uses it as the
        // tag's fid, and addPrivacyConfig stores it as the scheme's fdatalabelid.
        long tagId = DB.genLongId("t_privacy_data_tag");
        // Joins or opens a transaction. Any exception below marks it for rollback, and finally
        // closes the handle on every path, including the early return.
        TXHandle h = TX.required();
        try {
            // Before any insert, every entity number used by the tag fields must exist in
            // bos_formmeta.
            DynamicObjectCollection fieldRows = dataTagtemp.getDynamicObjectCollection("t_privacy_data_field_temp");
            Set<String> checkedEntityNumbers = new HashSet<>(fieldRows.size());
            for (DynamicObject field : fieldRows) {
                String entityNumber = field.getString(FENTITY_NUMBER);
                QFilter qFilter = new QFilter("number", "=", entityNumber);
                // checkedEntityNumbers avoids repeating the exists query when several fields
                // belong to the same entity. For example, three fields on one entity cost a single
                // query.
                if (!checkedEntityNumbers.contains(entityNumber) && !queryServiceHelper.exists("bos_formmeta", new QFilter[]{qFilter})) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("实体编码是%1$s的元数据不存在，无法进行新建。",
                            "PrivacySchemeAddByTemplatePlugin_10", BOS_PRIVACY_PLUGIN), entityNumber));
                    // Returning here happens before addDataTag, so no tag or scheme rows have been
                    // written yet.
                    return;
                }
                checkedEntityNumbers.add(entityNumber);
            }
            // addDataTag must come first because it fills labIdMap, which the encrypt and
            // desensitize parameters in addPrivacyConfig look up.
            addDataTag(dataTagtemp, tagId);
            addPrivacyConfig(configTemplate, tagId);
            // isTask was just updated by addPrivacyConfig. False means no encryption task was
            // produced, so the user only gets a success notice.
            if (!isTask) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("创建成功。", "PrivacySchemeAddByTemplatePlugin_11", BOS_PRIVACY_PLUGIN));
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            } else {
                // When tasks were produced, this view closes and privacy_temp_confirm opens as a
                // modal of the parent.
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("privacy_temp_confirm");
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.Modal);
                formShowParameter.setOpenStyle(openStyle);
                this.getView().close();
                this.getView().getParentView().showForm(formShowParameter);
                this.getView().sendFormAction(this.getView().getParentView());
            }
        } catch (Exception e) {
            // Any failure in the checks or inserts above rolls the whole creation back, shows a
            // generic error and logs the cause.
            h.markRollback();
            this.getView().showErrorNotification(ResManager.loadKDString("根据模板新增隐私方案失败。", "PrivacySchemeAddByTemplatePlugin_12", BOS_PRIVACY_PLUGIN));
            logger.error("根据模板新增隐私方案失败：", e);
        } finally {
            // Closing the handle commits, unless rollback was marked.
            h.close();
        }
    }

    /**
     * Builds and inserts the scheme header, its locale and reference rows, and the encryption and
     * desensitize rules with their locale rows. Encryption rules whose algorithm changes become
     * task parameters, which are saved through baseTask at the end. Expects labIdMap to be filled
     * already by addDataTag.
     */
    private void addPrivacyConfig(DynamicObject dynamicObject, Long tagId) {
        //生成加密规则信息sql参数
        DynamicObjectCollection encryptObjects = dynamicObject.getDynamicObjectCollection("t_privacy_encrypt_temp");
        List<Object[]> encryptSqlParams = new ArrayList<>(encryptObjects.size());
        List<Object[]> encryptLParamters = new ArrayList<>(encryptObjects.size() * 3);
        DynamicObjectCollection changeData = new DynamicObjectCollection();
        List<Object[]> sqlParams = new ArrayList<>(encryptObjects.size());
        Set<String> entityNumberSet = new HashSet<>(encryptObjects.size());
        // The single scheme id is the fid of the header, the _l and r3 rows, and every encrypt and
        // desensitize rule, and it is also passed to the task builder.
        long schemeId = DB.genLongId("t_privacy_scheme_config");
        // The user's choice from the combo, either NO or a scheme id string, applied to every
        // encrypt row.
        String newEncryptType = (String) this.getModel().getValue(COMBO_ENCRYPT);
        // Existing encryption rules for the template's encrypt rows, which the loop looks up with
        // the "approute$table$field" key.
        Map<String, Map<String, Object>> allData = privacyTaskUtils.queryAllEncryptData(schemeId, encryptObjects);
        for (DynamicObject object : encryptObjects) {
            // Example: approute "hr", table "t_a" and field "fname" give the key "hr$t_a$fname".
            // The table and field parts are already lowercase at this point.
            String key = String.format("%s$%s$%s", object.getString("approute"),
                    object.getString(FENCRYPT_TABLE_NAME), object.getString(FENCRYPT_FIELD_NAME));
            Map<String, Object> oldObj = allData.get(key);
            // The rule's algorithm and status are decided inside buildEncryptSqlParameter. The
            // status written to the table comes from there, not from the FENCRYPT_STATUS set on
            // the row further down.
            SqlParameter[] parameter = buildEncryptSqlParameter(object, newEncryptType, schemeId, oldObj);
            encryptSqlParams.add(parameter);
            // Index 1 holds the rule's newly generated fentryid, which links each locale row to
            // this rule.
            Object fentryid = parameter[1].getValue();
            // Each multilanguagetext entry becomes one t_privacy_scheme_encrypt_l row with a fresh
            // string key.
            DynamicObjectCollection lDColl = object.getDynamicObjectCollection("multilanguagetext");
            if (lDColl != null) {
                for (DynamicObject lDObj : lDColl) {
                    Object pkValue = DB.genStringId("t_privacy_scheme_encrypt_l");
                    String localeid = lDObj.getString("localeid");
                    String fencrypt_field_desc = lDObj.getString("fencrypt_field_desc");
                    String fencrypt_entity_name = lDObj.getString("fencrypt_entity_name");
                    String fencrypt_app_name = lDObj.getString("fencrypt_app_name");
                    String fencrypt_cloud_name = lDObj.getString("fencrypt_cloud_name");
                    Object[] param = new Object[]{pkValue, fentryid, localeid, fencrypt_field_desc, fencrypt_entity_name, fencrypt_app_name, fencrypt_cloud_name};
                    encryptLParamters.add(param);
                }
            }
            //批量更新无加密字段状态为已加密不需要新增或修改任务
            if (oldObj == null && newEncryptType.equals(NO) || object.getString(FENCRYPT_ALGORITHM).equals(NO) || (oldObj != null && oldObj.get(FENCRYPT_ALGORITHM).toString().equals(newEncryptType))) {
                // Marks the row '1' and moves on, so it gets no task and no algorithm update.
                object.set(FENCRYPT_STATUS, '1');
                continue;
            }
            // Rows reaching here change algorithm; they are collected in changeData, passed later
            // to updateEncryptAlgorithmField, and marked '0'.
            object.set("FENCRYPT_ALGORITHM", newEncryptType);
            changeData.add(object);
            object.set(FENCRYPT_STATUS, '0');
            // Type 1 with the new type as the old one is the default, and it stays only on the
            // "start encrypting" branch. Every row that reaches this point ends with type 1, 2 or
            // 3.
            int taskType = 1;
            String oldEncryptType = newEncryptType;
            //判断任务类型
            if ((oldObj == null && !newEncryptType.equals(NO)) || (oldObj != null && oldObj.get(FENCRYPT_ALGORITHM).toString().equals(NO) && !newEncryptType.equals(NO))) {
                //新增加密
                entityNumberSet.add(object.getString(FENCRYPT_ENTITY_NUMBER));
                // Type 1 covers rows with no old rule, or an old NO rule, moving to an algorithm.
                // Their entity goes to entityNumberSet, and removing the key means a later row
                // with the same route, table and field finds no old rule.
                allData.remove(key);
            } else if (oldObj != null && !oldObj.get(FENCRYPT_ALGORITHM).toString().equals(newEncryptType)) {
                //更换加密
                if (newEncryptType.equals(NO)) {
                    // Switching from an algorithm to NO gives type 2, and the entity also goes to
                    // buildPrivacyTable. Example: old "A" with chosen NO gives taskType 2 and
                    // oldEncryptType "A".
                    entityNumberSet.add(object.getString(FENCRYPT_ENTITY_NUMBER));
                    taskType = 2;
                } else {
                    // Switching from one algorithm to another gives type 3; the entity set is left
                    // unchanged.
                    taskType = 3;
                }
                // For types 2 and 3 the task receives the previous algorithm as its old type.
                oldEncryptType = oldObj.get(FENCRYPT_ALGORITHM).toString();
            }
            // The task parameters are both collected for batchSave and logged with their type.
            SqlParameter[] taskParameter = privacyTaskUtils.buildSqlParameter(schemeId, object, taskType, oldEncryptType);
            sqlParams.add(taskParameter);
            privacyTaskUtils.printTaskLog(taskParameter, taskType);
        }

        //生成脱敏规则信息sql参数
        DynamicObjectCollection desenObjects = dynamicObject.getDynamicObjectCollection("t_privacy_desen_template");
        // Desensitize rules get no task logic; each template row becomes one rule plus its locale
        // rows.
        List<Object[]> desenSqlParams = new ArrayList<>(desenObjects.size());
        List<Object[]> desenLParamters = new ArrayList<>(desenObjects.size() * 3);
        // Index 1 of each desensitize parameter array is its new fentryid, used as the link for
        // its locale rows.
        for (DynamicObject desen : desenObjects) {
            SqlParameter[] sqlParameter = buildDesenSqlParameter(desen, schemeId);
            desenSqlParams.add(sqlParameter);
            Object fentryid = sqlParameter[1].getValue();
            DynamicObjectCollection lDColl = desen.getDynamicObjectCollection("multilanguagetext");
            if (lDColl != null) {
                for (DynamicObject lDObj : lDColl) {
                    Object pkValue = DB.genStringId("T_PRIVACY_SCHEME_DESEN_L");
                    String localeid = lDObj.getString("localeid");
                    String fdense_field_desc = lDObj.getString("fdense_field_desc");
                    String fdense_entity_name = lDObj.getString("fdense_entity_name");
                    String fdense_app_name = lDObj.getString("fdense_app_name");
                    String fdense_cloud_name = lDObj.getString("fdense_cloud_name");
                    Object[] param = new Object[]{pkValue, fentryid, localeid, fdense_field_desc, fdense_entity_name, fdense_app_name, fdense_cloud_name};
                    desenLParamters.add(param);
                }
            }
        }

        // The header takes the description from the form, the zh_CN value of the localized name
        // for fscheme_name, and the code typed on the form.
        String desc = (String) this.getModel().getValue("fscheme_desc");

        OrmLocaleValue fschemeName = (OrmLocaleValue) this.getModel().getValue("fscheme_name");
        String schemeCode = (String) this.getModel().getValue("fscheme_code");
        // The header is inserted first; the locale, reference and rule rows below all carry
        // schemeId as their fid.
        idb.execute(DBRoute.of("sys"), getConfigInsertSql(), buildConfigSqlParameter(dynamicObject, schemeId, tagId, desc, fschemeName.getLocaleValue_zh_CN(), schemeCode));

        //生成方案的多语言参数
        List<Object[]> lSqlParameterList = buildConfigLSqlParameter(schemeId, fschemeName);
        // Empty lists are skipped, so a scheme name with no locale entries writes no _l rows.
        if (!lSqlParameterList.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getConfigLSqlInsertSql(), lSqlParameterList);
        }

        //生成方案的引用规则参数
        List<Object[]> r3SqlParameterList = buildConfigR3SqlParameter(dynamicObject, schemeId);
        // Reference-status rows are copied from the template's t_privacy_config_tpl_r3 rows.
        if (!r3SqlParameterList.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getConfigR3SqlInsertSql(), r3SqlParameterList);
        }

        // Rules are inserted before their locale rows, in the same order as for the tag fields in
        // addDataTag.
        if (!encryptSqlParams.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getEncryptInsertSql(), encryptSqlParams);
        }
        if (!encryptLParamters.isEmpty()) {
            String mulSql = "insert into t_privacy_scheme_encrypt_l (fpkid,fentryid,flocaleid,fencrypt_field_desc,fencrypt_entity_name,fencrypt_app_name,fencrypt_cloud_name) values (?,?,?,?,?,?,?) ";
            DB.executeBatch(DBRoute.of("sys"), mulSql, encryptLParamters);
        }
        if (!desenSqlParams.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getDesenInsertSql(), desenSqlParams);
        }
        if (!desenLParamters.isEmpty()) {
            String mulSql = "insert into t_privacy_scheme_desen_l (fpkid,fentryid,flocaleid,fdense_field_desc,fdense_entity_name,fdense_app_name,fdense_cloud_name) values (?,?,?,?,?,?,?) ";
            DB.executeBatch(DBRoute.of("sys"), mulSql, desenLParamters);
        }
        // Runs after the rule inserts. It updates the algorithm of the rows collected in
        // changeData and builds privacy tables for the entities in entityNumberSet.
        privacyTaskUtils.updateEncryptAlgorithmField(changeData);
        privacyTaskUtils.buildPrivacyTable(entityNumberSet);
        // No task parameters means nothing needs processing, which addPrivacySchemeAddByTemplate
        // reads to show a plain success notice.
        if (CollectionUtils.isEmpty(sqlParams)) {
            isTask = false;
        }
        // Called even with an empty list.
        baseTask.batchSave(sqlParams);
    }

    /**
     * Inserts the tag, its locale rows, its reference rows, its field rows and the fields' locale
     * rows, all under tagId.
     */
    private void addDataTag(DynamicObject dynamicObject, Long tagId) {
        // The field parameters are built before any insert, so labIdMap is complete once this
        // method returns.
        DynamicObjectCollection fieldRows = dynamicObject.getDynamicObjectCollection("t_privacy_data_field_temp");
        List<Object[]> fieldParams = new ArrayList<>(fieldRows.size());
        List<Object[]> fieldLocaleParams = new ArrayList<>(fieldRows.size() * 3);
        for (DynamicObject field : fieldRows) {
            SqlParameter[] parameter = buildTagFieldsSqlParameter(field, tagId);
            fieldParams.add(parameter);
            // Index 7 holds the field's generated fentryid, the same id stored in labIdMap.
            Object fentryid = parameter[7].getValue();
            DynamicObjectCollection lDColl = field.getDynamicObjectCollection("multilanguagetext");
            if (lDColl != null) {
                for (DynamicObject lDObj : lDColl) {
                    Object pkValue = DB.genStringId("T_PRIVACY_DATA_TAG_FIELDS_L");
                    String localeid = lDObj.getString("localeid");
                    String ffield_desc = lDObj.getString(FFIELD_DESC);
                    String fentity_name = lDObj.getString("fentity_name");
                    String fapp_name = lDObj.getString("fapp_name");
                    String fcloud_name = lDObj.getString("fcloud_name");
                    Object[] param = new Object[]{pkValue, fentryid, localeid, ffield_desc, fentity_name, fapp_name, fcloud_name};
                    fieldLocaleParams.add(param);
                }
            }
        }

        // The tag header takes the template's number, name and status and records the template's
        // primary key as ftemplateid.
        idb.execute(DBRoute.of("sys"), getDataTagInsertSql(), buildDataTagSqlParameter(dynamicObject, tagId));

        //生成标签多语言参数
        List<Object[]> lsqlList = buildTagLSqlParameter(dynamicObject, tagId);
        if (!lsqlList.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getTagLSqlInsertSql(), lsqlList);
        }

        //生成标签的引用状态参数
        List<Object[]> r3SqlParameterlist = buildTagR3SqlParameter(dynamicObject, tagId);
        if (!r3SqlParameterlist.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getTagR3SqlInsertSql(), r3SqlParameterlist);
        }

        if (!fieldParams.isEmpty()) {
            idb.executeBatch(DBRoute.of("sys"), getTagFieldsInsertSql(), fieldParams);
        }
        if (!fieldLocaleParams.isEmpty()) {
            String mulSql = "insert into T_PRIVACY_DATA_TAG_FIELDS_L (fpkid,fentryid,flocaleid,ffield_desc,fentity_name,fapp_name,fcloud_name) values (?,?,?,?,?,?,?) ";
            DB.executeBatch(DBRoute.of("sys"), mulSql, fieldLocaleParams);
        }
    }

    /**
     * Positional parameters for getConfigInsertSql; the order of the indices must match the column
     * list there. A null messagechannel is written as an empty string.
     */
    private static SqlParameter[] buildConfigSqlParameter(DynamicObject dynamicObject, Long configId, Long tagId, String desc, String fschemeName, String schemeCode) {
        SqlParameter[] sqlParas = new SqlParameter[12];
        try {
            sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, configId);
            sqlParas[1] = new SqlParameter(":fmasterid", Types.BIGINT, dynamicObject.get("masterid"));
            sqlParas[2] = new SqlParameter(":fdatalabelid", Types.BIGINT, tagId);
            sqlParas[3] = new SqlParameter(":fscheme_status", Types.VARCHAR, dynamicObject.getString("fscheme_status"));
            sqlParas[4] = new SqlParameter(":fscheme_code", Types.VARCHAR, schemeCode);
            sqlParas[5] = new SqlParameter(":fscheme_desc", Types.VARCHAR, desc);
            sqlParas[6] = new SqlParameter(":fscheme_name", Types.VARCHAR, fschemeName);
            sqlParas[7] = new SqlParameter(":fmessagechannel", Types.VARCHAR, dynamicObject.getString("messagechannel") == null ? "" : dynamicObject.getString("messagechannel"));
            sqlParas[8] = new SqlParameter(":ftemplate", Types.VARCHAR, dynamicObject.getString("template"));
            sqlParas[9] = new SqlParameter(":fcreater", Types.BIGINT, RequestContext.get().getCurrUserId());
            sqlParas[10] = new SqlParameter(":fcreatedate", Types.TIMESTAMP, new Date());
            sqlParas[11] = new SqlParameter(":ftemplateid", Types.BIGINT, dynamicObject.getPkValue());
            return sqlParas;
        } catch (Exception exception) {
            logger.error("生成sql参数报错，tablename：t_privacy_scheme_config");
            throw new RuntimeException(exception);
        }
    }

    /**
     * Twelve placeholders, matching the twelve parameters from buildConfigSqlParameter.
     */
    private String getConfigInsertSql() {
        return "INSERT INTO t_privacy_scheme_config(fid, fmasterid, fdatalabelid, fscheme_status, fscheme_code, fscheme_desc, fscheme_name, fmessagechannel, ftemplate, fcreater, fcreatedate,ftemplateid)"
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * Builds one rule row. It reuses the old rule's algorithm and status when an old rule exists
     * and either the template row is NO while the old one is not, or the choice equals the old
     * algorithm. A NO template row gives NO with status "1", a NO choice gives status "1", and
     * anything else gives status "0". Example: template row "X", choice "5" and no old rule give
     * "5" with status "0".
     */
    private SqlParameter[] buildEncryptSqlParameter(DynamicObject dynamicObject, String encryptType, Long schemeId, Map<String, Object> oldObj) {
        SqlParameter[] sqlParas = new SqlParameter[19];
        String oldEncryptType = "";
        try {
            // An old rule with an empty algorithm leaves oldEncryptType as "", which never equals
            // a combo value.
            if (oldObj != null && !ObjectUtils.isEmpty(oldObj.get(FENCRYPT_ALGORITHM))) {
                oldEncryptType = oldObj.get(FENCRYPT_ALGORITHM).toString();
            }
            long id = DB.genLongId("t_privacy_scheme_encrypt");
            String status;
            String encryptAlgorithm = dynamicObject.getString(FENCRYPT_ALGORITHM);
            //已存在加密规则时沿用原加密方式和状态
            if (oldObj != null && ((NO.equals(encryptAlgorithm) && !NO.equals(oldEncryptType)) || encryptType.equals(oldEncryptType))) {
                encryptType = oldEncryptType;
                status = (String) oldObj.get(FENCRYPT_STATUS);
            } else if (NO.equals(encryptAlgorithm)) {
                encryptType = encryptAlgorithm;
                status = "1";
            } else if (NO.equals(encryptType)) {
                status = "1";
            } else {
                status = "0";
            }
            sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, schemeId);
            sqlParas[1] = new SqlParameter(":fentryid", Types.BIGINT, id);
            sqlParas[2] = new SqlParameter(":fseq", Types.BIGINT, dynamicObject.get("seq"));
            sqlParas[3] = new SqlParameter(":fencrypt_field_ident", Types.VARCHAR, dynamicObject.getString("fencrypt_field_ident"));
            sqlParas[4] = new SqlParameter(":fencrypt_field_type", Types.VARCHAR, dynamicObject.getString("fencrypt_field_type"));
            sqlParas[5] = new SqlParameter(":fencrypt_cloud_number", Types.VARCHAR, dynamicObject.getString("fencrypt_cloud_number"));
            sqlParas[6] = new SqlParameter(":fencrypt_field_name", Types.VARCHAR, dynamicObject.getString(FENCRYPT_FIELD_NAME));
            sqlParas[7] = new SqlParameter(":fencrypt_algorithm", Types.VARCHAR, encryptType);
            sqlParas[8] = new SqlParameter(":fencrypt_entity_number", Types.VARCHAR, dynamicObject.getString(FENCRYPT_ENTITY_NUMBER));
            sqlParas[9] = new SqlParameter(":fencrypt_app_number", Types.VARCHAR, dynamicObject.getString("fencrypt_app_number"));
            sqlParas[10] = new SqlParameter(":fversion", Types.BIGINT, dynamicObject.get("fencrypt_version"));
            sqlParas[11] = new SqlParameter(":fencrypt_table_name", Types.VARCHAR, dynamicObject.getString(FENCRYPT_TABLE_NAME));
            sqlParas[12] = new SqlParameter(":fencrypt_field_desc", Types.VARCHAR, dynamicObject.getString("fencrypt_field_desc"));
            sqlParas[13] = new SqlParameter(":fencrypt_entity_name", Types.VARCHAR, dynamicObject.getString("fencrypt_entity_name"));
            sqlParas[14] = new SqlParameter(":fencrypt_app_name", Types.VARCHAR, dynamicObject.getString("fencrypt_app_name"));
            sqlParas[15] = new SqlParameter(":fencrypt_cloud_name", Types.VARCHAR, dynamicObject.getString("fencrypt_cloud_name"));
            sqlParas[16] = new SqlParameter(":fencrypt_status", Types.VARCHAR, status);
            sqlParas[17] = new SqlParameter(":fapp_route", Types.VARCHAR, dynamicObject.getString("approute"));
            // The label id is the tag field entry id for the same entity and field ident, looked
            // up from labIdMap.
            sqlParas[18] = new SqlParameter(":flabelid", Types.BIGINT, labIdMap.get(String.format("%s$%s", dynamicObject.getString(FENCRYPT_ENTITY_NUMBER), dynamicObject.getString("fencrypt_field_ident"))));
            return sqlParas;
        } catch (Exception exception) {
            logger.error("生成加密规则sql报错,tablename：t_privacy_scheme_encrypt", exception);
            throw new RuntimeException(exception);
        }

    }

    /**
     * Nineteen columns, in the same order as the indices in buildEncryptSqlParameter.
     */
    private String getEncryptInsertSql() {
        return "INSERT INTO t_privacy_scheme_encrypt(fid, fentryid, fseq, fencrypt_field_ident, fencrypt_field_type, fencrypt_cloud_number, fencrypt_field_name, " +
                "fencrypt_algorithm, fencrypt_entity_number, fencrypt_app_number, fversion, fencrypt_table_name, fencrypt_field_desc, " +
                "fencrypt_entity_name, fencrypt_app_name, fencrypt_cloud_name, fencrypt_status, fapp_route, flabelid)" +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * Copies one desensitize template row, with a new entry id and schemeId as fid.
     * fdense_field_locale is written empty, while fdensefieldlocale is taken from the row.
     */
    private SqlParameter[] buildDesenSqlParameter(DynamicObject dynamicObject, Long schemeId) {
        SqlParameter[] sqlParas = new SqlParameter[21];
        try {
            long id = DB.genLongId("t_privacy_scheme_desen");
            sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, schemeId);
            sqlParas[1] = new SqlParameter(":fentryid", Types.BIGINT, id);
            sqlParas[2] = new SqlParameter(":fseq", Types.BIGINT, dynamicObject.get("seq"));
            sqlParas[3] = new SqlParameter(":fdense_field_ident", Types.VARCHAR, dynamicObject.getString("fdense_field_ident"));
            sqlParas[4] = new SqlParameter(":fdense_field_name", Types.VARCHAR, dynamicObject.getString("fdense_field_name"));
            sqlParas[5] = new SqlParameter(":fdense_field_type", Types.VARCHAR, dynamicObject.getString("fdense_field_type"));
            sqlParas[6] = new SqlParameter(":fdesensitize_rule", Types.VARCHAR, dynamicObject.getString("fdesensitize_rule"));
            sqlParas[7] = new SqlParameter(":fdense_entity_number", Types.VARCHAR, dynamicObject.getString("fdense_entity_number"));
            sqlParas[8] = new SqlParameter(":fdense_app_number", Types.VARCHAR, dynamicObject.getString("fdense_app_number"));
            sqlParas[9] = new SqlParameter(":fdense_cloud_number", Types.VARCHAR, dynamicObject.getString("fdense_cloud_number"));
            sqlParas[10] = new SqlParameter(":fdense_field_locale", Types.VARCHAR, "");
            sqlParas[11] = new SqlParameter(":fdesensitize_type", Types.VARCHAR, dynamicObject.getString("fdesensitize_type"));
            sqlParas[12] = new SqlParameter(":fplugin", Types.VARCHAR, dynamicObject.getString("fplugin"));
            sqlParas[13] = new SqlParameter(":fdense_table_name", Types.VARCHAR, dynamicObject.getString("fdense_table_name"));
            sqlParas[14] = new SqlParameter(":fdense_field_desc", Types.VARCHAR, dynamicObject.getString("fdense_field_desc"));
            sqlParas[15] = new SqlParameter(":fdense_entity_name", Types.VARCHAR, dynamicObject.getString("fdense_entity_name"));
            sqlParas[16] = new SqlParameter(":fdense_app_name", Types.VARCHAR, dynamicObject.getString("fdense_app_name"));
            sqlParas[17] = new SqlParameter(":fdense_cloud_name", Types.VARCHAR, dynamicObject.getString("fdense_cloud_name"));
            sqlParas[18] = new SqlParameter(":fdesensitiz_status", Types.VARCHAR, dynamicObject.getString("fdesensitiz_status"));
            sqlParas[19] = new SqlParameter(":fdensefieldlocale", Types.VARCHAR, dynamicObject.getString("fdensefieldlocale"));
            // Same label lookup as for encrypt rules, keyed by the desensitize entity number and
            // field ident.
            sqlParas[20] = new SqlParameter(":flabelid", Types.BIGINT, labIdMap.get(String.format("%s$%s", dynamicObject.getString("fdense_entity_number"), dynamicObject.getString("fdense_field_ident"))));
            return sqlParas;
        } catch (Exception exception) {
            logger.error("生成脱敏规则sql参数报错,tablename：t_privacy_scheme_desen");
            throw new RuntimeException(exception);
        }
    }

    /**
     * Twenty-one placeholders, matching buildDesenSqlParameter index by index.
     */
    private String getDesenInsertSql() {
        return "INSERT INTO t_privacy_scheme_desen(fid, fentryid, fseq, fdense_field_ident, fdense_field_name, fdense_field_type, fdesensitize_rule, fdense_entity_number, " +
                "fdense_app_number,fdense_cloud_number, fdense_field_locale, fdesensitize_type, fplugin, fdense_table_name, fdense_field_desc, " +
                "fdense_entity_name,fdense_app_name, fdense_cloud_name, fdesensitiz_status, fdensefieldlocale, flabelid)" +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * The creator and modifier are both the current user; each date is its own new Date taken at
     * build time.
     */
    private static SqlParameter[] buildDataTagSqlParameter(DynamicObject dynamicObject, Long tagId) {
        SqlParameter[] sqlParas = new SqlParameter[9];
        try {
            sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, tagId);
            sqlParas[1] = new SqlParameter(":fnumber", Types.VARCHAR, dynamicObject.getString("fnumber"));
            sqlParas[2] = new SqlParameter(":fname", Types.VARCHAR, dynamicObject.getString("fname"));
            sqlParas[3] = new SqlParameter(":fcreater", Types.BIGINT, RequestContext.get().getCurrUserId());
            sqlParas[4] = new SqlParameter(":fcreatedate", Types.TIMESTAMP, new Date());
            sqlParas[5] = new SqlParameter(":fstatus", Types.VARCHAR, dynamicObject.getString("status"));
            sqlParas[6] = new SqlParameter(":ftemplateid", Types.BIGINT, dynamicObject.getPkValue());
            sqlParas[7] = new SqlParameter(":fmodifier", Types.BIGINT, RequestContext.get().getCurrUserId());
            sqlParas[8] = new SqlParameter(":fmodifydate", Types.TIMESTAMP, new Date());
            return sqlParas;
        } catch (Exception exception) {
            logger.error("生成数据安全标签sql参数报错，tablename：t_privacy_data_tag");
            throw new RuntimeException(exception);
        }
    }

    /**
     * Column order must follow the nine indices set in buildDataTagSqlParameter.
     */
    private String getDataTagInsertSql() {
        return "INSERT INTO t_privacy_data_tag(fid, fnumber, fname, fcreater, fcreatedate, " +
                "fstatus,ftemplateid, fmodifier, fmodifydate)" +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * Generates the field's entry id and records it in labIdMap before building the row, so rules
     * with the same entity and ident can refer to it. fdatatagid is written as 0.
     */
    private SqlParameter[] buildTagFieldsSqlParameter(DynamicObject dynamicObject, Long tagId) {
        SqlParameter[] sqlParas = new SqlParameter[16];
        try {
            long id = DB.genLongId("t_privacy_data_tag_fields");
            labIdMap.put(String.format("%s$%s", dynamicObject.getString(FENTITY_NUMBER), dynamicObject.getString("ffield_ident")), id);
            sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, tagId);
            sqlParas[1] = new SqlParameter(":fentity_number", Types.VARCHAR, dynamicObject.getString(FENTITY_NUMBER));
            sqlParas[2] = new SqlParameter(":ffield_ident", Types.VARCHAR, dynamicObject.getString(FFIELD_IDENT));
            sqlParas[3] = new SqlParameter(":fdatatagid", Types.BIGINT, 0);
            sqlParas[4] = new SqlParameter(":ffield_type", Types.VARCHAR, dynamicObject.getString("ffield_type"));
            sqlParas[5] = new SqlParameter(":fapp_number", Types.VARCHAR, dynamicObject.getString("fapp_number"));
            sqlParas[6] = new SqlParameter(":fcloud_number", Types.VARCHAR, dynamicObject.getString("fcloud_number"));
            sqlParas[7] = new SqlParameter(":fentryid", Types.BIGINT, id);
            sqlParas[8] = new SqlParameter(":fseq", Types.BIGINT, dynamicObject.get("seq"));
            sqlParas[9] = new SqlParameter(":ffield_name", Types.VARCHAR, dynamicObject.getString("ffield_name"));
            sqlParas[10] = new SqlParameter(":fentity_name", Types.VARCHAR, dynamicObject.getString("fentity_name"));
            sqlParas[11] = new SqlParameter(":fapp_name", Types.VARCHAR, dynamicObject.getString("fapp_name"));
            sqlParas[12] = new SqlParameter(":fcloud_name", Types.VARCHAR, dynamicObject.getString("fcloud_name"));
            sqlParas[13] = new SqlParameter(":ffield_desc", Types.VARCHAR, dynamicObject.getString(FFIELD_DESC));
            sqlParas[14] = new SqlParameter(":ftable_name", Types.VARCHAR, dynamicObject.getString("ftable_name"));
            sqlParas[15] = new SqlParameter(":fapp_route", Types.VARCHAR, dynamicObject.getString("approute"));
            return sqlParas;
        } catch (Exception exception) {
            logger.error("生成数据安全标签字段sql参数报错,tablename：t_privacy_data_tag_fields");
            throw new RuntimeException(exception);
        }
    }

    /**
     * Sixteen placeholders, matching the sixteen parameters of buildTagFieldsSqlParameter.
     */
    private String getTagFieldsInsertSql() {
        return "INSERT INTO t_privacy_data_tag_fields(fid, fentity_number, ffield_ident, fdatatagid, ffield_type, " +
                "fapp_number, fcloud_number, fentryid, fseq, ffield_name, fentity_name, fapp_name, fcloud_name,ffield_desc," +
                "ftable_name, fapp_route)VALUES(?, ?, ?, ?, ?," +
                " ?, ?, ?, ?, ?, ?, ?, ?,?,?,?);";
    }

    /**
     * True when at least one privacy_data_tags record has this fnumber.
     */
    private boolean existPrivacyDataTag(String number) {
        QFilter[] qFilters = new QFilter[5];
        qFilters[0] = new QFilter("fnumber", "=", number);
        DynamicObject[] dynamicObjects = businessDataServiceHelper.load("privacy_data_tags",
                "id,fnumber,fname", qFilters);

        return dynamicObjects.length > 0;
    }

    /**
     * Lists the existing tag fields that clash with the template's fields, as "[ident desc]/"
     * entries, and returns an empty builder when there are none.
     */
    private StringBuilder existPrivacyDataTagFields(DynamicObject dynamicObject) {
        DynamicObjectCollection encryptObjects = dynamicObject.getDynamicObjectCollection("t_privacy_data_field_temp");
        Set<String> entityNumberList = new HashSet<>(encryptObjects.size());
        Set<String> fieldList = new HashSet<>(encryptObjects.size());
        for (DynamicObject object : encryptObjects) {
            entityNumberList.add(object.getString(FENTITY_NUMBER));
            fieldList.add(object.getString(FFIELD_IDENT));
        }
        // The two IN lists are independent, so a stored field matches when its ident is any
        // template ident and its entity any template entity. For example, template pairs (E1,a)
        // and (E2,b) also match a stored (E1,b).
        String sql = String.format("select fentity_number,ffield_ident,ffield_desc from t_privacy_data_tag_fields where  ffield_ident in ('%s') and " +
                        "fentity_number in ('%s')", StringUtils.join(fieldList.toArray(), "','"),
                StringUtils.join(entityNumberList.toArray(), "','"));
        StringBuilder errorMsg = new StringBuilder();
        try (DataSet ds = idb.queryDataSet("", DBRoute.of("sys"), sql)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                // Each matching row adds one entry ending in "/", which the caller trims.
                errorMsg.append(String.format("[%s %s]/", row.get(FFIELD_IDENT), row.get(FFIELD_DESC)));
            }
        }
        return errorMsg;
    }

    /**
     * Four columns matching buildTagLSqlParameter: key, tag id, locale and name.
     */
    private String getTagLSqlInsertSql() {
        return "INSERT INTO t_privacy_data_tag_l\n" +
                "(fpkid, fid, flocaleid, fname)\n" +
                "VALUES(?, ?, ?, ?);\n";
    }

    /**
     * Copies each row of t_privacy_data_tag_tpl_l for the tag template into a parameter array. The
     * template row's fpkid, locale and name are kept and fid is replaced by the new tagId; no rows
     * give an empty list.
     */
    private static List<Object[]> buildTagLSqlParameter(DynamicObject dynamicObject, Long tagId) {
        List<Object[]> localeParams = new ArrayList<>(4);
        String sql = "select fpkid,fid,flocaleid,fname from t_privacy_data_tag_tpl_l where fid = ?";
        // The list is filled as the handler reads the rows and is returned directly; the handler's
        // own return value is ignored.
        DB.query(DBRoute.of("sys"), sql, new Object[]{dynamicObject.getString("id")}, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    SqlParameter[] sqlParas = new SqlParameter[4];
                    sqlParas[0] = new SqlParameter(":fpkid", Types.VARCHAR, rs.getString("fpkid"));
                    sqlParas[1] = new SqlParameter(":fid", Types.BIGINT, tagId);
                    sqlParas[2] = new SqlParameter(":flocaleid", Types.VARCHAR, rs.getString("flocaleid"));
                    sqlParas[3] = new SqlParameter(":fname", Types.VARCHAR, rs.getString("fname"));
                    localeParams.add(sqlParas);
                }
                return localeParams;
            }
        });
        return localeParams;
    }

    /**
     * Reference-status insert whose two columns match buildTagR3SqlParameter.
     */
    private String getTagR3SqlInsertSql() {
        return "INSERT INTO t_privacy_data_tag_r3\n" +
                "(fid, frefstatus)\n" +
                "VALUES(?, ?);\n";
    }

    /**
     * One row per t_privacy_data_tag_tpl_r3 entry of the tag template, keeping its frefstatus
     * under the new tagId.
     */
    private static List<Object[]> buildTagR3SqlParameter(DynamicObject dynamicObject, Long tagId) {
        List<Object[]> refStatusParams = new ArrayList<>(2);
        String sql = "select fid,frefstatus from t_privacy_data_tag_tpl_r3 where fid = ?";
        DB.query(DBRoute.of("sys"), sql, new Object[]{dynamicObject.getString("id")}, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    SqlParameter[] sqlParas = new SqlParameter[2];
                    sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, tagId);
                    sqlParas[1] = new SqlParameter(":frefstatus", Types.VARCHAR, rs.getString("frefstatus"));
                    refStatusParams.add(sqlParas);
                }
                return refStatusParams;
            }
        });
        return refStatusParams;
    }

    /**
     * Locale insert for the scheme name, filled by buildConfigLSqlParameter.
     */
    private String getConfigLSqlInsertSql() {
        return "INSERT INTO t_privacy_scheme_config_l\n" +
                "(fpkid, fid, flocaleid, fscheme_name)\n" +
                "VALUES(?, ?, ?, ?);\n";
    }

    /**
     * One row per locale entry of the name. A null or empty name returns an empty list, and the
     * caller then skips the insert.
     */
    private static List<Object[]> buildConfigLSqlParameter(Long schemeId, OrmLocaleValue fschemeName) {
        List<Object[]> localeParams = new ArrayList<>(3);
        if (fschemeName != null && !fschemeName.entrySet().isEmpty()) {
            // All keys are generated in one call sized to the entry count, and i walks them
            // alongside the entries. For example, two locales use ids[0] and ids[1].
            String[] ids = DB.genStringIds("t_privacy_scheme_config_l", fschemeName.entrySet().size());
            int i = 0;
            for (Map.Entry<String, String> entry : fschemeName.entrySet()) {
                SqlParameter[] sqlParas = new SqlParameter[4];
                sqlParas[0] = new SqlParameter(":fpkid", Types.VARCHAR, ids[i]);
                sqlParas[1] = new SqlParameter(":fid", Types.BIGINT, schemeId);
                sqlParas[2] = new SqlParameter(":flocaleid", Types.VARCHAR, entry.getKey());
                sqlParas[3] = new SqlParameter(":fscheme_name", Types.VARCHAR, entry.getValue());
                localeParams.add(sqlParas);
                i++;
            }
        }
        return localeParams;
    }

    /**
     * Reference-status insert for the scheme, filled by buildConfigR3SqlParameter.
     */
    private String getConfigR3SqlInsertSql() {
        return "INSERT INTO t_privacy_scheme_confi_r3\n" +
                "(fid, frefstatus)\n" +
                "VALUES(?, ?);\n";
    }

    /**
     * Copies the frefstatus of each t_privacy_config_tpl_r3 row of the template under the new
     * schemeId; no rows give an empty list.
     */
    private static List<Object[]> buildConfigR3SqlParameter(DynamicObject dynamicObject, Long schemeId) {
        List<Object[]> refStatusParams = new ArrayList<>(3);
        String sql = "select fid,frefstatus from t_privacy_config_tpl_r3 where fid = ?";
        DB.query(DBRoute.of("sys"), sql, new Object[]{dynamicObject.getString("id")}, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    SqlParameter[] sqlParas = new SqlParameter[2];
                    sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, schemeId);
                    sqlParas[1] = new SqlParameter(":frefstatus", Types.VARCHAR, rs.getString("frefstatus"));
                    refStatusParams.add(sqlParas);
                }
                return refStatusParams;
            }
        });
        return refStatusParams;
    }
}
