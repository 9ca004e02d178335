/*
 * Drives the privacy scheme bill form: choosing a privacy data tag fills the encryption and
 * desensitization entry grids from the tag's field rows. Fields whose per-entity strategy forbids
 * encryption or desensitization are left out, and edits to one desensitization row are copied to
 * the other locale rows of the same field. On load the plugin appends tag fields added since the
 * last save, turns stored rule numbers into rule ids, adds missing per-language desensitization
 * rows and snapshots each encrypt row's algorithm in the page cache. Before savesplittask it runs
 * a chain of checks that can cancel the save, and confirmation dialogs re-invoke the operation
 * with a sourceName flag. The page cache carries state across requests: field strategies, the "NO"
 * rule id, the multilingual flag, scheme names and the algorithm snapshot.
 */
package kd.bos.privacy.plugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description:隐私方案配置插件
 *
 */
public class PrivacySchemeConfigPlugin extends AbstractBillPlugIn implements EntryGridBindDataListener, RowClickEventListener, BeforeF7SelectListener {
    private static final Log log = LogFactory.getLog(PrivacySchemeConfigPlugin.class);
    /** 默认语种 */
    public static final String DEFAULT = "default";
    /** 方案实体名称 */
    private static final String SCHEME_ENTRY = "t_privacy_scheme_config";
    /**
     * Key of the encryption entry; it is also the table name in the SQL queries, the page-cache
     * key of the algorithm snapshot written by updateEncryptCache, and the property-path prefix in
     * filters against other saved schemes.
     */
    private static final String ENCRYPT_ENTRY = "t_privacy_scheme_encrypt";
    /**
     * Key of the desensitization entry, whose rows carry a rule, a field type and an optional
     * per-row locale in DENSEFIELDLOCALE.
     */
    private static final String DECRYPT_ENTRY = "t_privacy_scheme_desen";
    /**
     * Key of the desensitization-authority entry validated by checkDesensitizeAuthority; its row
     * count also decides whether the permission-switch reminder is shown.
     */
    private static final String DESENSITIZE_AUTHORITY = "desenauthority";
    /**
     * Clickable field in the authority entry; a click opens the field selector, whose return fills
     * columns prefixed "authority".
     */
    private static final String AUTHORITY_FIELDIDENT = "authorityfieldident";
    private static final String DECRYPTION_CONTROL = "decryptioncontrol";
    /**
     * Clickable field in the decryption-control entry; a click opens the field selector, whose
     * return fills columns prefixed "decryption".
     */
    private static final String DECRYPTION_FIELDIDENT = "decryptionfieldident";
    /**
     * Policy value that checkDesensitizeAuthority counts as a default: a row with this value in
     * all three policies is rejected like a row with all three blank.
     */
    private static final String DESENSITIZE = "DESENSITIZE";
    /**
     * Template field holding the decrypt message; it is both the clicked control and the value
     * passed to and returned from the template form.
     */
    private static final String DECRYPT_MESSAGE_TEMPLATE = "template";
    /**隐私字段分录加密标签id字段名称*/
    private static final String ENCRYPT_LABEL_ID = "encryptlabelid";
    /**隐私字段分录脱敏标签id字段名称*/
    private static final String DENSE_LABEL_ID = "denselabelid";
    /**
     * Combo control whose items action_denseLocaleChange rebuilds.
     */
    private static final String FDESENSITIZE_RULE = "fdesensitize_rule";
    /**
     * Base-data rule field of the desensitization entry; its F7 list is filtered by the row's
     * field type and its changes are copied to other locale rows.
     */
    private static final String FDESEN_RULE_BASEDATA = "fdesen_rule_basedata";
    /**
     * Page-cache key of the scheme id to name JSON map written by initEncryptionScheme and read by
     * checkEncryptionScheme.
     */
    public static final String ENCRYPT_SCHEMES = "encryptSchemes";
    private static final String FDENSE_FIELD_TYPE = "fdense_field_type";
    /**
     * Raw stored rule value of a desensitization row; it may hold a rule id, a rule number (turned
     * into an id on load) or "FOLLOW".
     */
    private static final String FDESEN_RULE_BASEDATA_ID = "fdesen_rule_basedata_id";
    private static final String FDENSE_ENTITY_NUMBER = "fdense_entity_number";
    private static final String FDENSE_FIELD_IDENT = "fdense_field_ident";
    private static final String FDENSE_APP_NAME = "fdense_app_name";
    /**
     * Serves three roles: the "no encryption" algorithm value, the number of the "no
     * desensitization" rule, and the page-cache key holding that rule's id.
     */
    private static final String NO = "NO";
    /** 隐私主表字段名 */
    private final String FDATALABELID = "fdatalabelid";

    /**
     * Header combo selecting which locale's desensitization rows the grid shows; "default" selects
     * rows whose own locale is empty.
     */
    private final String DENSE_LOCALE = "denselocale";
    /** 脱敏字段语种编码  */
    private final String DENSEFIELDLOCALE = "fdensefieldlocale";
    /** 仅显示加密/脱敏数据的开关字段 */
    private static final String SHOW_ENCRYPT_DATA = "showencryptdata";
    /**
     * Header switch that, when on, hides desensitization rows whose rule is NO or FOLLOW.
     */
    private static final String SHOW_DECRYPT_DATA = "showdecryptdata";

    /** 加密 */
    private static final String FENCRYPT_FIELD_IDENT = "fencrypt_field_ident";
    /**
     * Field description column, used together with the ident in error messages.
     */
    private static final String FENCRYPT_FIELD_DESC = "fencrypt_field_desc";
    /**
     * Encryption algorithm column; it holds NO or a scheme primary key as a string, which
     * checkEncryptionScheme parses as a long.
     */
    private static final String FENCRYPT_ALGORITHM = "fencrypt_algorithm";
    /**
     * Resource project name passed with every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";
    /**
     * Prefix of the per-entity page-cache key used by getFieldStrategyMap, e.g. "fieldStrategy_"
     * followed by the entity number.
     */
    private static final String CACHE_STRATEGY = "fieldStrategy";
    private static final String CACHE_DESENSITIZE_STRATEGY = "DesensitizeStrategy";

    /**
     * Database access used by queryExistEncryptAlgorithm and checkStatus; both methods route every
     * query to "sys" whatever route is passed in, and queryDataSet passes an empty algo key.
     */
    private IDB idb = new IDB() {
        @Override
        public DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object[] params) {
            return DB.queryDataSet("", DBRoute.of("sys"),sql,params);
        }

        @Override
        public <T> T query(DBRoute dbRoute, String sql, Object[] params, ResultSetHandler<T> rh) {
           return DB.query(new DBRoute("sys"), sql, params, rh);
        }
    };

    /**
     * Thin delegate to QueryServiceHelper, used by the label F7 filter and the tag-reuse check.
     */
    private IQueryServiceHelper queryServiceHelper = new IQueryServiceHelper() {
        public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
            return QueryServiceHelper.query(entityName, selectFields, filters);
        }
        public boolean exists(String entityName, QFilter[] qFilters){
            return QueryServiceHelper.exists(entityName, qFilters);
        }
    };

    /**
     * Thin delegate to BusinessDataServiceHelper, used for rule and scheme lookups, the delete
     * guard and the cross-scheme algorithm check.
     */
    private IBusinessDataServiceHelper businessDataServiceHelper = new IBusinessDataServiceHelper() {
        public Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters){
            return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
        }
        public DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters){
            return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
        }
        public DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters){
            return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
        }
    };

    /**
     * Registers item clicks on the main toolbar and the three advanced-container toolbars before
     * the base registration.
     */
    @Override
    public void registerListener(EventObject e) {
        //注册按钮监听事件
        addItemClickListeners("tbmain", "toolbarap","advcontoolbarap","advcontoolbarap1");
        super.registerListener(e);
    }

    /**
     * Hooks the plugin into both entry grids' data binding, so that entryGridBindData can drop
     * rows before rendering. It also hooks clicks on the three fields that open forms and F7
     * selection on the label and rule fields.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 加载数据后端过滤监听
        EntryGrid entryGrid = this.getControl(ENCRYPT_ENTRY);
        entryGrid.addDataBindListener(this);

        // 脱敏分录过滤
        EntryGrid decryptEntryGrid = this.getControl(DECRYPT_ENTRY);
        decryptEntryGrid.addDataBindListener(this);

        addClickListeners(AUTHORITY_FIELDIDENT,DECRYPTION_FIELDIDENT,DECRYPT_MESSAGE_TEMPLATE);
        //增加 F7选择监听器
        BasedataEdit dataLabel = this.getView().getControl(FDATALABELID);
        dataLabel.addBeforeF7SelectListener(this);

        BasedataEdit desenRule = this.getView().getControl(FDESEN_RULE_BASEDATA);
        desenRule.addBeforeF7SelectListener(this);
    }

    /**
     * Runs after an operation. It clears the privacy cache after a bill save or a delete, closes
     * the init block opened for a batch fill, and then turns the operation's error list into a
     * task notice and, where needed, a reminder about the desensitization permission switch.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        if (e.getOperationResult() == null){
            return;
        }
        // The cache is cleared on save only when the form was opened as a bill, matching the
        // condition under which beforeDoOperation runs its save checks.
        if ("savesplittask".equals(e.getOperateKey()) && getView().getFormShowParameter() instanceof BillShowParameter){
            this.clearCache();
        } else if ("delete".equals(e.getOperateKey())){
            this.clearCache();
        }else if ("batchfillentry_desen".equals(e.getOperateKey())){
            // Closes the beginInit opened in beforeDoOperation for the same key, then refreshes
            // the rule cell on every row so values written during the fill appear; the begin/end
            // pair must stay matched.
            this.getModel().endInit();
            int entryRowCount = this.getModel().getEntryRowCount(DECRYPT_ENTRY);

            for(int i =0 ; i< entryRowCount; i++) {
                getView().updateView(FDESEN_RULE_BASEDATA, i);
            }

        }else if ("batchfillentry_encrypt".equals(e.getOperateKey())){
            // Same pairing as the desensitization fill, refreshing the algorithm cell of each
            // encryption row.
            this.getModel().endInit();
            int entryRowCount = this.getModel().getEntryRowCount(ENCRYPT_ENTRY);

            for(int i =0 ; i< entryRowCount; i++) {
                getView().updateView(FENCRYPT_ALGORITHM, i);
            }
        }
        // Each non-blank error message is cut at its first "。" and the pieces are joined with "，".
        // For example, "T1。x" and "T2。y" give "T1，T2，", and the trailing comma is then removed.
        List<OperateErrorInfo> errorResult = e.getOperationResult().getAllErrorInfo();
        StringBuilder sb = new StringBuilder();
        DynamicObjectCollection authority = this.getModel().getEntryEntity(DESENSITIZE_AUTHORITY);
        // The reminder applies when the global desensitization-permission switch is off (or has no
        // record) and at least one authority row exists.
        boolean remindDesenPermSwitch = !isCheckDensenPerm() && authority.size() > 0;
        // When there are errors, the default result message is suppressed and replaced by a single
        // notice that embeds the joined pieces.
        if (errorResult.size() > 0){
            e.getOperationResult().setShowMessage(false);
            for(OperateErrorInfo opInfo : errorResult){
                String message = opInfo.getMessage();
                if(StringUtils.isNotBlank(message)){
                    String[] split = message.split("。");
                    sb.append(split[0]).append("，");
                }
            }
            if (StringUtils.isNotBlank(sb)){
                sb.deleteCharAt(sb.length() - 1);
            }
            String error = String.format(ResManager.loadKDString("加密算法已调整，任务%s已产生，请前往“隐私中心-数据处理”菜单执行相关任务。",
                    "PrivacySchemeConfigPlugin_0", BOS_PRIVACY_PLUGIN) , sb);
            if(remindDesenPermSwitch){
                // With the "privacy_task" listener, closing the notice leads confirmCallBack to
                // show the switch reminder next, so the two dialogs appear one after the other.
                ConfirmCallBackListener listener =  new ConfirmCallBackListener("privacy_task", this);
                this.getView().showConfirm(error, MessageBoxOptions.OK , listener);
            } else {
                this.getView().showConfirm(error, MessageBoxOptions.OK);
            }

        }else if(remindDesenPermSwitch){
            // 无错误信息但配置了脱敏权限，提醒开启脱敏权限策略开关
            String message = ResManager.loadKDString("为保证脱敏权限配置生效，请前往“隐私中心-全局控制”菜单开启“脱敏权限策略”开关。",
                    "PrivacySchemeConfigPlugin_20", BOS_PRIVACY_PLUGIN);
            this.getView().showConfirm(message, MessageBoxOptions.OK);
        }
    }

    /**
     * Routes clicks on the two field-ident columns to the field selector with a distinct action
     * id, and clicks on the template field to the template editor.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        switch (source.getKey()){
            case AUTHORITY_FIELDIDENT:
                this.showFormPrivacySchemeFieldSelect("addAuthorityEntry");
                break;
            case DECRYPTION_FIELDIDENT:
                this.showFormPrivacySchemeFieldSelect("addDecryptionEntry");
                break;
            case DECRYPT_MESSAGE_TEMPLATE:
                this.showForm("privacy_decrypt_message");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        if (FDATALABELID.equals(event.getProperty().getName())){
            ListShowParameter param = (ListShowParameter) event.getFormShowParameter();

            // The current record's own label is not excluded, because only records whose id
            // differs from this primary key are queried.
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            QFilter filter = new QFilter("id", "!=", pkValue);
            DynamicObjectCollection selectedLabel = queryServiceHelper.query(SCHEME_ENTRY, FDATALABELID, new QFilter[]{filter});
            List<Object> selectedLabelId = new ArrayList<>(selectedLabel.size());
            for(DynamicObject dynamicObject: selectedLabel){
                selectedLabelId.add(dynamicObject.get(FDATALABELID));
            }
            QFilter labelFilter = new QFilter("id", "not in", selectedLabelId);
            param.getListFilterParameter().getQFilters().add(labelFilter);
        }else if (FDESEN_RULE_BASEDATA.equals(event.getProperty().getName())){
            ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
            Object fieldType = this.getModel().getValue(FDENSE_FIELD_TYPE, event.getRow());
            // A pattern such as "%,T,%" matches only when the type T appears with a comma on each
            // side somewhere inside range.
            QFilter filter = new QFilter("range", "like", String.format("%s,%s,%s", "%", fieldType, "%")).or("range", "like", String.format("%s,%s,%s", "%", "all", "%"));
            param.getListFilterParameter().getQFilters().add(filter);
            param.getListFilterParameter().setOrderBy("createtime");
        }
    }

    /**
     * Opens the field selector modally with this page id and scheme id; the action id comes back
     * in closedCallBack and decides which entry receives the selected fields.
     */
    private void showFormPrivacySchemeFieldSelect(String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("mainPageId", this.getView().getPageId());
        showParameter.setCustomParam("schemeId", this.getModel().getDataEntity().getPkValue());
        showParameter.setFormId("privacy_scheme_fieldsel");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        this.getView().showForm(showParameter);
    }
    /**
     * Opens the template editor modally with the current template text and this entity's name;
     * closedCallBack writes the returned value back under "templateCallBack".
     */
    private void showForm(String formId){
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String content = (String)this.getView().getModel().getValue(DECRYPT_MESSAGE_TEMPLATE);
        parameter.setFormId(formId);
        parameter.setCustomParam("entityNumber",this.getModel().getDataEntityType().getName());
        parameter.setCustomParam("value",content);
        parameter.setCloseCallBack(new CloseCallBack(this, "templateCallBack"));
        this.getView().showForm(parameter);
    }

    /**
     * Dispatches dialog results by action id: field selections go into the authority or
     * decryption-control entry, and the template result is stored as-is.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("addAuthorityEntry".equals(actionId)){
            DynamicObjectCollection returnData = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
            this.addEntryDataByEntryKey(returnData, DESENSITIZE_AUTHORITY, "authority");
        }else if ("addDecryptionEntry".equals(actionId)){
            DynamicObjectCollection returnData = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
            this.addEntryDataByEntryKey(returnData, DECRYPTION_CONTROL, "decryption");
        }else if ("templateCallBack".equals(actionId)){
            this.getModel().setValue(DECRYPT_MESSAGE_TEMPLATE,closedCallBackEvent.getReturnData());
        }
    }

    /**
     * 将返回的多条字段数据加入到相应分录中
     *
     * @param returnData 返回的多条字段数据
     * @param entryKey   需要插入数据的分录
     * @param perfix     | key值的前缀
     */
    private void addEntryDataByEntryKey
    (DynamicObjectCollection returnData, String entryKey, String perfix) {
        // 如果集合为空，则直接返回
        if (CollectionUtils.isEmpty(returnData)) {
            // A null or empty selection changes nothing.
            return;
        }
        IDataModel model = this.getModel();
        // 单据体当前选中行的行号
        int rowIndex = model.getEntryCurrentRowIndex(entryKey);
        // 拿到新增行的行号,当前选中行的下一行
        int iAddRow = rowIndex + 1;
        // 创建空白数据行，确定需要插入的行数
        for (int i = 0; i < returnData.size() - 1; i++) {
            // Inserts size minus one rows, so a single item only overwrites the selected row.
            model.insertEntryRow(entryKey, iAddRow++);
        }
        // 遍历返回的脱敏/解密字段数据，将数据插入单据体对应行
        for (DynamicObject returnDatum : returnData) {
            // Column keys are built from the prefix, e.g. "authority" + "fieldident" gives
            // "authorityfieldident".
            this.getModel().setValue(perfix + "fieldident", returnDatum.get("fieldident"), rowIndex);
            this.getModel().setValue(perfix + "fieldname", returnDatum.get("fieldname"), rowIndex);
            this.getModel().setValue(perfix + "entityname", returnDatum.get("entityname"), rowIndex);
            this.getModel().setValue(perfix + "entitynumber", returnDatum.get("entitynumber"), rowIndex);
            this.getModel().setValue(perfix + "labelid", returnDatum.get("labelid"), rowIndex);
            rowIndex++;
        }
    }

    /**
     * Stops cell-level grid updates while the algorithm or rule value changes; propertyChanged
     * turns them back on and refreshes the whole grid instead.
     */
    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        if (e.getProperty().getName().equals(FENCRYPT_ALGORITHM)){
            EntryGrid entryGrid = this.getControl(ENCRYPT_ENTRY);
            entryGrid.setStopUpdateCell(true);
        }else if (e.getProperty().getName().equals(FDESEN_RULE_BASEDATA)){
            EntryGrid entryGrid = this.getControl(DECRYPT_ENTRY);
            entryGrid.setStopUpdateCell(true);
        }
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
        this.getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", true);
    }

    /**
     * Reacts to header and entry changes. A new label rebuilds all three entries from the tag,
     * locale and visibility switches re-render the affected grid, and algorithm or rule edits
     * re-enable cell updates and refresh the grid, copying rule changes across locale rows.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (FDATALABELID.equalsIgnoreCase(e.getProperty().getName())) {
            DynamicObject datalabel = (DynamicObject) this.getModel().getValue(FDATALABELID);
            // Changing the label discards all encryption, desensitization and authority rows,
            // because they belong to the previous tag.
            this.getModel().deleteEntryData(ENCRYPT_ENTRY);
            this.getModel().deleteEntryData(DECRYPT_ENTRY);
            this.getModel().deleteEntryData(DESENSITIZE_AUTHORITY);
            // The locale is reset through the data entity rather than setValue, and the view is
            // refreshed by hand.
            this.getModel().getDataEntity().set(DENSE_LOCALE, DEFAULT);
            this.getView().updateView(DENSE_LOCALE);
            // Rows are loaded inside an init block; per the comment in beforeDoOperation, this
            // keeps the model from raising data-changed events for each setValue.
            this.getModel().beginInit();
            // A cleared label passes null, which loadPrivacyDataTags treats as blank, so the
            // entries stay empty.
            this.loadPrivacyDataTags(datalabel == null ? null : datalabel.get("id"));
            this.getModel().endInit();
            this.getModel().updateCache();

            // 补齐多语数据
            this.complementDenseMuliData();

            this.getView().updateView(ENCRYPT_ENTRY);
            this.getView().updateView(DECRYPT_ENTRY);
        } else if (DENSE_LOCALE.equalsIgnoreCase(e.getProperty().getName())) {
			this.getView().updateView(DECRYPT_ENTRY);
        } else if (e.getProperty().getName().equals(SHOW_ENCRYPT_DATA)){
            this.getView().updateView(ENCRYPT_ENTRY);
        } else if (e.getProperty().getName().equals(SHOW_DECRYPT_DATA)){
            this.getView().updateView(DECRYPT_ENTRY);
        } else if (e.getProperty().getName().equals(FENCRYPT_ALGORITHM)){
            EntryGrid entryGrid = this.getControl(ENCRYPT_ENTRY);
            entryGrid.setStopUpdateCell(false);
            this.getView().updateView(ENCRYPT_ENTRY);
        } else if (e.getProperty().getName().equals(FDESEN_RULE_BASEDATA)){
            EntryGrid entryGrid = this.getControl(DECRYPT_ENTRY);
            entryGrid.setStopUpdateCell(false);
            // Only the first change in the set is examined.
            ChangeData changeData = e.getChangeSet()[0];
            String denseLocale = (String)this.getModel().getValue(DENSE_LOCALE);
            DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
            DynamicObject newValue = (DynamicObject)changeData.getNewValue();
            DynamicObject changeRowData = changeData.getDataEntity();
            String fieldType = changeRowData.getString(FDENSE_FIELD_TYPE);
            // For field type 1112 rows edited in the default locale, the old rule is copied
            // forward. For example, if rows for field X in default, L1 and L2 all hold R1 and the
            // default row becomes R2, the L1 and L2 rows become R2; a row holding R3 keeps R3.
            if ("1112".equals(fieldType) && StringUtils.equals(denseLocale, DEFAULT) && oldValue != null){
                this.updateDenseMuliData(oldValue.getPkValue(), newValue == null ? null : newValue.getPkValue(),changeData.getRowIndex());
            }
            this.getView().updateView(DECRYPT_ENTRY);
        }
    }

    /**
     * Adds a row filter to the batch-fill predicate for the rule column. A row is filled only if
     * its locale matches the page locale and the rule's range covers the row's field type.
     * Accepted multilingual default rows also copy the new rule to their other locale rows.
     */
    @Override
    public void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
        e.setPredicate(e.getPredicate().and(rowItem -> {
            IDataEntityProperty selProp = rowItem.getSelProp();
            boolean isFull = true;
            if (FDESEN_RULE_BASEDATA.equals(selProp.getName())){
                DynamicObject currentRow = this.getModel().getEntryRowEntity(DECRYPT_ENTRY, rowItem.getRow());
                String fieldType =  currentRow.getString(FDENSE_FIELD_TYPE);
                String denseLocale = (String)this.getModel().getValue(DENSE_LOCALE);
                String denseFieldLocale = currentRow.getString(DENSEFIELDLOCALE);
                // A row without a locale counts as "default", so it matches a page set to
                // "default".
                if (StringUtils.isBlank(denseFieldLocale)){
                    denseFieldLocale = DEFAULT;
                }
                // Rows of another locale are rejected so a fill affects only the rows currently
                // shown.
                if (!denseLocale.equals(denseFieldLocale)){
                    // 如果页面加密语言不一致，则批量赋值的时候进行拦截
                    return false;
                }
                DynamicObject desenRule = (DynamicObject) rowItem.getValue();
                if (desenRule != null){
                    String ruleRange =  desenRule.getString("range");
                    if (StringUtils.isNotBlank(ruleRange)){
                        // Scans the comma-separated range. Blank tokens are skipped, "all" or the
                        // field type accepts, and any other token sets reject until a later match.
                        // For example, type "1112" with range "1111,1112" is rejected at the first
                        // token and accepted at the second.
                        String[] rangeStr = ruleRange.split(",");
                        for (String range : rangeStr){
                            if (StringUtils.isBlank(range)){
                                continue;
                            } else if ("all".equals(range)){
                                isFull = true;
                                break;
                            } else if (fieldType.equals(range)){
                                isFull = true;
                                break;
                            } else {
                                isFull = false;
                            }
                        }
                    }
                }
                // A null rule or a blank range leaves isFull true, so clearing the rule is always
                // accepted and, for default rows, copied to the sibling locale rows.
                if (isFull && "1112".equals(fieldType)){
                    DynamicObject oldValue = (DynamicObject)currentRow.get(FDESEN_RULE_BASEDATA);
                    DynamicObject newValue =(DynamicObject) rowItem.getValue();
                    if(oldValue != null && StringUtils.equals(denseLocale, DEFAULT) && StringUtils.equals(denseFieldLocale, DEFAULT)){
                        this.updateDenseMuliData(oldValue.getPkValue(), newValue == null ? null : newValue.getPkValue(),rowItem.getRow());
                    }
                }
            }
            return isFull;
        }));
    }

    /**
     * Sets up the form after binding: the locale combos, the algorithm combo, the page flag that
     * stops set-by-number from adding rows, and a read-only view when the scheme is publishing.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 多语检查并初始化添加多语语言列表、默认数据
        this.initDenseLocaleCombo();
        this.initEncryptionScheme();
        // 关闭按编码赋值时自动新增行
        getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
        // 根据单据状态控制单据编辑状态
        if("0".equals(this.getModel().getValue("fscheme_status"))) {
            ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
            this.getView().showTipNotification(ResManager.loadKDString("方案正在发布中，不允许编辑。",
                    "PrivacySchemeConfigPlugin_1", BOS_PRIVACY_PLUGIN) );
        }
    }

    /**
     * Derives the status from saved encrypt rows, then brings a saved scheme up to date with its
     * tag and records the algorithm snapshot. It finally clears the dirty flag so these additions
     * do not count as user edits.
     */
    @Override
    public void afterLoadData(EventObject e) {

        if (this.checkStatus() ){
            this.getModel().setValue("fscheme_status", 0);
        } else {
            this.getModel().setValue("fscheme_status", 1);
        }
        // 加载页面时判断隐私方案标签是否存在，有标签
        DynamicObject dataLabel = (DynamicObject) this.getModel().getValue(FDATALABELID);
        // Without a label there is nothing to append, and the snapshot is not written.
        if (dataLabel == null){
            return;
        }
        this.appendPrivacyDataTags(dataLabel.get("id"));
        // Must run before complementDenseMuliData so the copied rows take the resolved rule
        // instead of FOLLOW or a rule number.
        this.initDesensitizationRules();
        this.complementDenseMuliData();
        this.updateEncryptCache();
        this.getModel().setDataChanged(false);
    }

    /**
     * Collects one column's string value from every row; appendPrivacyDataTags uses it to test
     * which tag rows already exist.
     */
    private List<String> getModelEntryId(String entryKey, String fieldKey){
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity(entryKey);
        List<String> entryIdList = new ArrayList<>();
        for (DynamicObject data : entryRows){
            entryIdList.add(data.getString(fieldKey));
        }
        return entryIdList;
    }

    /**
     * 加载隐私字段标签数据
     * @param id 隐私字段标签ID
     */
    private void loadPrivacyDataTags(Object id) {
        // 标签id为空，直接返回
        if (StringUtils.isBlank(id)){
            return;
        }
        // Caches the id of the NO rule so addDecryptEntryRowData can use it as each new row's
        // default rule.
        this.loadNoDesensitizationRules();
        // 查询数据源单据
        DynamicObject dObj = BusinessDataServiceHelper.loadSingle(id, "privacy_data_tags");
        if (dObj != null){
            DynamicObjectCollection dObjColl = dObj.getDynamicObjectCollection("ffeildsentry");
            if (dObjColl != null){
                // 拼装分录字段
                for (DynamicObject row : dObjColl){
                    this.addEncryptEntryRowData(row);
                    this.addDecryptEntryRowData(row);
                }
            }
        }
    }

    /**
     * 将隐私字段标签中尚未加入分录的字段追加到加密、脱敏分录
     * @param id 隐私字段标签ID
     */
    private void appendPrivacyDataTags(Object id) {
        // 标签id为空，直接返回
        if (StringUtils.isBlank(id)){
            return;
        }
        List<String> encryptEntryIds = this.getModelEntryId(ENCRYPT_ENTRY, ENCRYPT_LABEL_ID);
        List<String> decryptEntryIds = this.getModelEntryId(DECRYPT_ENTRY, DENSE_LABEL_ID);
        // 查询数据源单据
        DynamicObject dObj = BusinessDataServiceHelper.loadSingle(id, "privacy_data_tags");
        if (dObj != null){
            DynamicObjectCollection dObjColl = dObj.getDynamicObjectCollection("ffeildsentry");
            if (dObjColl != null){
                // 拼装分录字段
                for (DynamicObject row : dObjColl){
                    String entryId = row.getString("id");
                    if (!encryptEntryIds.contains(entryId)){
                        this.addEncryptEntryRowData(row);
                    }
                    if (!decryptEntryIds.contains(entryId)){
                        this.addDecryptEntryRowData(row);
                    }
                }
            }
        }
    }

    /**
     * 从隐私数据标签查询并构建加密分录数据
     *
     **/
    private void addEncryptEntryRowData(DynamicObject row) {
        IDataModel model = this.getModel();

        if (row.getString("ffield_type").equals("1111")) return;

		String fieldName = row.getString("ffield_name");
		if (StringUtils.isEmpty(fieldName)) return;

        String tableName = row.getString("ftable_name");
		if (StringUtils.isEmpty(tableName)) return;

        String entityNumber = row.getString("fentity_number");
        ILocaleString entityName = row.getLocaleString("fentity_name");
        String fieldKey = row.getString("ffield_ident");
        ILocaleString fieldDesc = row.getLocaleString("ffield_desc");
        // 隐私字段策略
        Map<String, String> strMap = getFieldStrategyMap(entityNumber);
        // Strategy strings are looked up by field ident; a missing entry means no restriction.
        String strategy = strMap.get(fieldKey);
        // 如果配置了该字段不加密则跳过处理
        if (StringUtils.isNotBlank(strategy) && strategy.contains("noenc")){
            Object[] param = {entityNumber,entityName,fieldKey,fieldDesc};
            log.info(String.format(ResManager.loadKDString("实体%1$s(%2$s)的字段%3$s(%4$s)已配置不允许加密，故不展示在加密规则中",
                    "PrivacySchemeConfigPlugin_17", BOS_PRIVACY_PLUGIN), param));
            return;
        }

        // Nests inside any init block the caller has already opened, such as the one in
        // propertyChanged.
        model.beginInit();
        //在行尾（最后一行）创建新行
        int rowIndex = this.getModel().createNewEntryRow(ENCRYPT_ENTRY);
        // 加密分录 --对应隐私数据标签表单数据唯一id
        model.setValue(ENCRYPT_LABEL_ID, row.get("id"), rowIndex);
        // 加密分录 --标识
        model.setValue(FENCRYPT_FIELD_IDENT, fieldKey, rowIndex);
        // 加密分录 --名称
        model.setValue("fencrypt_field_name", fieldName, rowIndex);
        // 加密分录 --字段类型
        model.setValue("fencrypt_field_type", row.getString("ffield_type"), rowIndex);
        // 加密分录 --字段别名
        model.setValue(FENCRYPT_FIELD_DESC, fieldDesc, rowIndex);
        // 加密分录 --字段对应物理表名
        model.setValue("fencrypt_table_name", tableName, rowIndex);
        //加密算法
        String algorithm = queryExistEncryptAlgorithm(row);
        if (StringUtils.isNotBlank(algorithm)){
            model.setValue(FENCRYPT_ALGORITHM, queryExistEncryptAlgorithm(row), rowIndex);
        }

        // 加密分录 -- 状态,默认变更中
        model.setValue("fencrypt_status", '1', rowIndex);
        // 加密分录 --实体标识
        model.setValue("fencrypt_entity_number", entityNumber, rowIndex);
        // 加密分录 --实体名称
        model.setValue("fencrypt_entity_name", entityName, rowIndex);
        // 加密分录 --应用标识
        model.setValue("fencrypt_app_number", row.getString("fapp_number"), rowIndex);
        // 加密分录 --应用名称
        model.setValue("fencrypt_app_name", row.getLocaleString("fapp_name"), rowIndex);
        // 加密分录 --云标识
        model.setValue("fencrypt_cloud_number", row.getString("fcloud_number"), rowIndex);
        // 加密分录 --云名称
        model.setValue("fencrypt_cloud_name", row.getLocaleString("fcloud_name"), rowIndex);
        // 加密分录 --应用路由
        model.setValue("approute", row.getString("approute"), rowIndex);
        model.endInit();
    }

    /**
     * Returns the field-ident to strategy map for one entity, computed once per entity per page
     * and then served from the page cache as JSON. An empty map serialises to "{}", which is not
     * blank, so it is cached as well.
     */
    private Map<String, String> getFieldStrategyMap(String entityNumber) {
        // 按实体分别缓存字段策略
        String cacheKey = CACHE_STRATEGY + "_" + entityNumber;
        String cachedStrategy = this.getPageCache().get(cacheKey);
        if (StringUtils.isNotBlank(cachedStrategy)){
            return SerializationUtils.fromJsonString(cachedStrategy, Map.class);
        }
        Map<String, String> strMap =PrivacyLabelFieldUtils.getFieldStrategyMap(entityNumber);
        this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(strMap));

        return strMap;
    }

    /**
     * Returns the first stored algorithm for the row's route, table name and field name across all
     * saved encrypt rows, or null when there is none. The three parameters bind to the
     * placeholders in order, and any failure is rethrown as a KDException carrying the message and
     * the SQL text.
     */
    private String queryExistEncryptAlgorithm(DynamicObject row){
        String sql = "select fencrypt_algorithm from t_privacy_scheme_encrypt where fapp_route = ? and fencrypt_table_name = ? and fencrypt_field_name = ?";
        SqlParameter[] params = new SqlParameter[3];
        params[0] = new SqlParameter(":fapp_route", Types.VARCHAR, row.getString("approute"));
        params[1] = new SqlParameter(":fencrypt_table_name", Types.VARCHAR, row.getString("ftable_name"));
        params[2] = new SqlParameter(":fencrypt_field_name", Types.VARCHAR, row.getString("ffield_name"));
        try {
            return idb.query(new DBRoute("sys"), sql, params, new ResultSetHandler<String>(){
                @Override
                public String handle(ResultSet rs) throws SQLException {
                    String encryptAlgorithm = null;
                    if (rs.next()) {
                        encryptAlgorithm = rs.getString(1);
                    }
                    return encryptAlgorithm;
                }
            });
        } catch (Exception e) {
            String msg = String.format("error:%s;" + "  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, new Object[] { msg });
        }
    }

    /**
     * 构建脱敏分录数据
     **/
    private void addDecryptEntryRowData(DynamicObject row) {
        IDataModel model = this.getModel();
        String entityNumber = row.getString("fentity_number");
        ILocaleString entityName = row.getLocaleString("fentity_name");
        String fieldKey = row.getString("ffield_ident");
        ILocaleString fieldDesc = row.getLocaleString("ffield_desc");
        // 隐私字段策略
        Map<String, String> strMap = getFieldStrategyMap(entityNumber);
        String strategy = strMap.get(fieldKey);
        // 如果配置了该字段不脱敏则跳过处理
        if (StringUtils.isNotBlank(strategy) && strategy.contains("nodes")){
            Object[] param = {entityNumber,entityName,fieldKey,fieldDesc};
            log.info(String.format(ResManager.loadKDString("实体%1$s(%2$s)的字段%3$s(%4$s)已配置不允许脱敏，故不在脱敏规则中展示。",
                     "PrivacySchemeConfigPlugin_18", BOS_PRIVACY_PLUGIN), param));
            return;
        }

        //在行尾（最后一行）创建新行
        int rowIndex_dense = this.getModel().createNewEntryRow(DECRYPT_ENTRY);
        // 脱敏分录 --对应隐私数据标签表单数据唯一id
        model.setValue(DENSE_LABEL_ID, row.get("id"), rowIndex_dense);
        // 脱敏分录 --标识
        model.setValue(FDENSE_FIELD_IDENT, fieldKey, rowIndex_dense);
        // 脱敏分录 --名称
        model.setValue("fdense_field_name", row.getString("ffield_name"), rowIndex_dense);
        // 脱敏分录 --字段类型
        model.setValue(FDENSE_FIELD_TYPE, row.getString("ffield_type"), rowIndex_dense);
        // 脱敏分录 --脱敏规则
        String desen = this.getView().getPageCache().get(NO);
        if (StringUtils.isNotBlank(desen)){
            model.setValue(FDESEN_RULE_BASEDATA, desen, rowIndex_dense);
        }
        // 脱敏分录 --实体标识
        model.setValue(FDENSE_ENTITY_NUMBER, entityNumber, rowIndex_dense);
        // 脱敏分录 --应用标识
        model.setValue("fdense_app_number", row.getString("fapp_number"), rowIndex_dense);
        // 脱敏分录 --云标识
        model.setValue("fdense_cloud_number", row.getString("fcloud_number"), rowIndex_dense);

        // 脱敏分录 --字段别名
        model.setValue("fdense_field_desc", fieldDesc, rowIndex_dense);
        // 脱敏分录 --字段对应物理表名
        model.setValue("fdense_table_name", row.getString("ftable_name"), rowIndex_dense);
        // 脱敏分录 --实体名称
        model.setValue("fdense_entity_name", entityName, rowIndex_dense);
        // 脱敏分录 --应用名称
        model.setValue(FDENSE_APP_NAME, row.getLocaleString("fapp_name"), rowIndex_dense);
        // 脱敏分录 --云名称
        model.setValue("fdense_cloud_name", row.getLocaleString("fcloud_name"), rowIndex_dense);
    }

    /**
     * Gates operations. Bill saves run the check chain, deletes are blocked once data is
     * encrypted, and batch fills open the init block closed in afterDoOperation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate =(FormOperate) args.getSource();
        if ("savesplittask".equals(operate.getOperateKey())){
            // 保存前校验，不通过则取消保存生成任务
            if(getView().getFormShowParameter() instanceof BillShowParameter){
                super.beforeDoOperation(args);
                // A save re-invoked after the cross-scheme overwrite confirmation carries this
                // flag and skips every remaining check and the snapshot update.
                boolean isConfirm = "SecondaryConfirmation".equals(operate.getParameter().get("sourceName"));
                if (isConfirm){
                    return;
                }
                // Runs first: a changed algorithm asks for confirmation and cancels this attempt.
                if (this.checkContentChange(operate)){
                    args.setCancel(true);
                    return;
                }
                if (checkStatus()) {
                    this.getView().showTipNotification(ResManager.loadKDString("方案正在发布中，不允许编辑。",
                            "PrivacySchemeConfigPlugin_1", BOS_PRIVACY_PLUGIN) );
                    args.setCancel(true);
                    return;
                }
                // The checks run in this order: hard errors first, then the cross-scheme conflict
                // that asks for confirmation, then scheme enablement. The first failing check
                // cancels the save.
                if (this.checkLabelRepeatReference()){
                    args.setCancel(true);
                    return;
                }
                // 页面内字段不同类型加密方案检查
                if(this.checkDifferentEncryption()){
                    args.setCancel(true);
                    return;
                }
                // 数据脱敏权限检查
                if (checkDesensitizeAuthority()){
                    args.setCancel(true);
                    return;
                }
                // 库中字段加密方案检查
                if (this.checkDifferentEncryptionWithDataBase()) {
                    args.setCancel(true);
                    return;
                }
                // 加密方案检查
                if (this.checkEncryptionScheme()){
                    args.setCancel(true);
                    return;
                }
                // Records the algorithms being saved, so a later save compares against this state.
                this.updateEncryptCache();

            }
        } else if("delete".equals(operate.getOperateKey())){
            // 删除前，校验是否有数据被加密之后的提示
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            // Looks at the saved record, not the page, for any encrypt row whose algorithm is not
            // NO.
            QFilter filter = new QFilter("id", "=", pkValue);
            QFilter encryptFilter = new QFilter(ENCRYPT_ENTRY+".fencrypt_algorithm", "!=", NO);
            QFilter[] filters = {filter,encryptFilter};
            DynamicObject config = businessDataServiceHelper.loadSingle(SCHEME_ENTRY, "id", filters);
            if (config != null){
                this.getView().showErrorNotification(ResManager.loadKDString("隐私方案中已有数据被加密，不允许删除。",
                        "PrivacySchemeConfigPlugin_2", BOS_PRIVACY_PLUGIN) );
                args.setCancel(true);
            }
        } else if ("batchfillentry_desen".equals(operate.getOperateKey())){
            // The fill must run inside an init block; afterDoOperation ends it for the same
            // operation key.
            this.getModel().getDataEntity(true);
            // 阻止模型触发setDataChanged事件
            this.getModel().beginInit();
        } else if ("batchfillentry_encrypt".equals(operate.getOperateKey())){
            this.getModel().getDataEntity(true);
            // 阻止模型触发setDataChanged事件
            this.getModel().beginInit();
        }
    }

    /**
     * 初始化多语
     * 默认语言
     */
    private void initDenseLocaleCombo(){
        if (!this.isMuliEnv()){
            return;
        }
        // 脱敏语种下拉
        ComboEdit denselocale = this.getView().getControl(DENSE_LOCALE);
        // 获取多语
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> enableLangs = inteService.getMultiLangEnabledLang();
        List<ComboItem> comboItems = new ArrayList<>(6);
        // 初始化脱敏默认语言
        ComboItem defaultItem = new ComboItem();
        defaultItem.setValue(DEFAULT);
        defaultItem.setCaption(new LocaleString(ResManager.loadKDString("默认", "PrivacySchemeConfigPlugin_3",
                BOS_PRIVACY_PLUGIN)));
        comboItems.add(defaultItem);
        // 初始化下拉的多语
        for (EnabledLang lang : enableLangs) {
            ComboItem item = new ComboItem();
            item.setValue(lang.getNumber());
            item.setCaption(new LocaleString(lang.getName()));
            comboItems.add(item);
        }
        denselocale.setComboItems(comboItems);
        // 设置默认语言为脱敏语种的默认值
        denselocale.selectedStore(comboItems.get(0));
        // Selects "default" in the model as well as in the control, so the grid filter starts on
        // rows without a locale.
        this.getModel().setValue(DENSE_LOCALE, comboItems.get(0).getValue());
        // 脱敏分录字段语种下拉
        EntryGrid decryptEntry = this.getView().getControl(DECRYPT_ENTRY);
        for (Control ctl : decryptEntry.getControls()) {
            if (DENSEFIELDLOCALE.equals(ctl.getKey())){
                ComboEdit column = (ComboEdit)ctl;
                column.setComboItems(comboItems);
                break;
            }
        }
    }

    /**
     * 二次确认后回调
     * @param messageBoxClosedEvent
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals("SecondaryConfirmation") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("sourceName","SecondaryConfirmation");
            option.setVariableValue("sourceEvent","Operation");
            this.getView().invokeOperation("savesplittask",option);
        } else if (callBackId.equals("privacy_task")){
            DynamicObjectCollection authority = this.getModel().getEntryEntity(DESENSITIZE_AUTHORITY);
            if(!isCheckDensenPerm() && authority.size() > 0){
                String message = ResManager.loadKDString("为保证脱敏权限配置生效，请前往“隐私中心-全局控制”菜单开启“脱敏权限策略”开关。",
                        "PrivacySchemeConfigPlugin_20", BOS_PRIVACY_PLUGIN);
                this.getView().showConfirm(message, MessageBoxOptions.OK);
            }
        }
    }

    /**
     * Removes rows from the list about to be rendered, without touching the model. The encryption
     * grid is filtered only when its switch is on; the desensitization grid is optionally filtered
     * by rule and always by locale. setReloadRows applies the trimmed list.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        boolean showEncryptData = (boolean)this.getModel().getValue(SHOW_ENCRYPT_DATA);
        boolean showDecryptData = (boolean)this.getModel().getValue(SHOW_DECRYPT_DATA);
        EntryGrid entryGrid = (EntryGrid)e.getSource();
        List<RowDataEntity> rowDatas = e.getRows();
        if (showEncryptData && ENCRYPT_ENTRY.equals(entryGrid.getEntryKey())){
            // 只显示加密的数据为选中状态
            this._filterEntryData(FENCRYPT_ALGORITHM, rowDatas);
        } else if (DECRYPT_ENTRY.equals(entryGrid.getEntryKey())){
            if (showDecryptData){
                // 只显示脱敏的数据为选中状态
                this._filterEntryData(FDESEN_RULE_BASEDATA_ID, rowDatas);
            }
            // 根据页面脱敏语种进行过滤
            this.filterEntryDataByLocale(rowDatas);
        }
        e.setReloadRows(true);
    }

    /**
     * 根据脱敏语言进行过滤
     */
    private void filterEntryDataByLocale(List<RowDataEntity> datas){
        String denseLocale = this.getModel().getDataEntity().getString(DENSE_LOCALE);

        // 默认多语策略
        boolean isDefault = false;
        if (DEFAULT.equalsIgnoreCase(denseLocale) || StringUtils.isEmpty(denseLocale)){
            isDefault = true;
        }

        Iterator<RowDataEntity> iterator = datas.iterator();
        while(iterator.hasNext()) {
            RowDataEntity entryData = iterator.next();
            String locale = entryData.getDataEntity().getString(DENSEFIELDLOCALE);

            if (isDefault){
                if (!StringUtils.isEmpty(locale)){
                    iterator.remove();
                }
            } else {
                if (!denseLocale.equals(locale)){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Loads the NO rule so its id maps back to "NO". A rule column holding that id and an
     * algorithm column holding "NO" are then both removed, as is "FOLLOW". Values not in the map,
     * such as "NO" itself or another rule id, are compared as they are.
     */
    private void _filterEntryData(String filterField, List<RowDataEntity> datas) {
        Map<String, String> ruleNumberById = new HashMap<>(1);
        Map<Object, DynamicObject> data = businessDataServiceHelper.loadFromCache("privacy_desen_rules",
                "id,number", new QFilter[]{new QFilter("number", "=", NO)});
        for(DynamicObject rule :data.values()){
            String number = rule.getString("number");
            ruleNumberById.put(rule.getString("id"), number);
        }

        Iterator<RowDataEntity> iterator = datas.iterator();
        while(iterator.hasNext()) {
            RowDataEntity entryData = iterator.next();
            String fieldValue = entryData.getDataEntity().getString(filterField);
            fieldValue = ruleNumberById.getOrDefault(fieldValue, fieldValue);
            if (NO.equals(fieldValue) || "FOLLOW".equals(fieldValue)){
                iterator.remove();
            }
        }
    }

    /**
     * 是否多语环境
     * @return
     */
    private boolean isMuliEnv(){
        boolean isHasMuliProp = false;
        String isHasMuliPropStr = this.getPageCache().get("isHasMuliProp");
        if(StringUtils.isEmpty(isHasMuliPropStr)){
            // 脱敏语种下拉
            ComboEdit denselocale = this.getView().getControl(DENSE_LOCALE);
            // 获取多语
            IInteService inteService = ServiceFactory.getService(IInteService.class);
            List<EnabledLang> enableLangs = inteService.getMultiLangEnabledLang();
            if (enableLangs == null || enableLangs.isEmpty() || enableLangs.size() == 1 && enableLangs.get(0).isDefault) {
                denselocale.setVisible(null,false);
                this.getModel().setValue(DENSE_LOCALE, DEFAULT);
                EntryGrid decryptEntry = this.getView().getControl(DECRYPT_ENTRY);
                for (Control ctl : decryptEntry.getControls()) {
                    if (DENSEFIELDLOCALE.equals(ctl.getKey())){
                        ((FieldEdit)ctl).setVisible(null,false);
                        break;
                    }
                }
            } else {
                isHasMuliProp = true;
            }
            this.getPageCache().put("isHasMuliProp", String.valueOf(isHasMuliProp));
        } else {
            isHasMuliProp = Boolean.parseBoolean(isHasMuliPropStr);
        }

        return isHasMuliProp;
    }

    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
    }

    /**
     * 检查页面加密方案
     * @return
     */

    private boolean checkDifferentEncryption(){
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENCRYPT_ENTRY);
        Map<String, List<DynamicObject>> rowsByColumn = new HashMap<>(10);
        for (DynamicObject dynamicObject : entryEntity) {
            String key = String.format("%s_%s_%s", dynamicObject.getString("approute"),
                    dynamicObject.getString("fencrypt_table_name").toLowerCase(),
                    dynamicObject.getString("fencrypt_field_name").toLowerCase());
            List<DynamicObject> encryptObjects = rowsByColumn.get(key);
            if (encryptObjects == null) {
                encryptObjects = new ArrayList<>();
                rowsByColumn.put(key,encryptObjects);
            }
            encryptObjects.add(dynamicObject);
        }
        StringBuilder errorMsg = new StringBuilder();
        for (List<DynamicObject> value : rowsByColumn.values()) {
            if (value.size() <= 1) {
                continue;
            }
            String encryptType = null;
            for(DynamicObject dynamicObject : value) {
                String currentType = dynamicObject.getString(this.FENCRYPT_ALGORITHM);
                if (StringUtils.isBlank(encryptType)){
                    encryptType = currentType;
                }else {
                    if (!currentType.equals(encryptType)){
                        errorMsg.append(String.format("[%s/%s]、", dynamicObject.get(this.FENCRYPT_FIELD_IDENT), dynamicObject.get(this.FENCRYPT_FIELD_DESC)));
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(errorMsg.toString())){
            // Removes the trailing "、" added after the last entry.
            errorMsg.deleteCharAt(errorMsg.length() - 1);
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s采用了相同的物理表存储，加密方案不一致，请调整为一致后保存。",
                    "PrivacySchemeConfigPlugin_4", BOS_PRIVACY_PLUGIN), errorMsg.toString()));
            return true;
        }
        return false;
    }

    /**
     * 加密方案变更通知
     * @param operate
     * @return
     */
    private boolean checkContentChange(FormOperate operate){
        boolean isConfirm = "MessageCallBackType".equals(operate.getParameter().get("sourceName"));
        if (isConfirm){
            return false;
        }

        // An empty snapshot, written as null when no row had an id, disables the check.
        String cache = getPageCache().get(ENCRYPT_ENTRY);
        if (StringUtils.isBlank(cache)){
            return false;
        }
        Map<String, String> encryptAlgorithmMap = SerializationUtils.fromJsonString(cache, Map.class);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENCRYPT_ENTRY);
        for (DynamicObject dynamicObject : entryEntity){
            String encryptAlgorithm = encryptAlgorithmMap.get(dynamicObject.getString("id"));
            // 如果加密方案变更，则通知用户仔细检查
            if (StringUtils.isNotBlank(encryptAlgorithm) && !StringUtils.equals(encryptAlgorithm, dynamicObject.getString(FENCRYPT_ALGORITHM))) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", operate);
                String confirmTip = ResManager.loadKDString("加密算法变更，会触发业务数据进行数据迁移，确认修改吗？",
                        "PrivacySchemeConfigPlugin_5", BOS_PRIVACY_PLUGIN);
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks);
                return true;
            }
        }
        return false;
    }

    /**
     * 校验方案是否存在非已完成状态的加密分录（发布中）
     * @return
     */
    private boolean checkStatus() {
        String sql = "select fid from t_privacy_scheme_encrypt where  fid = ? and fencrypt_status != ?";
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":fid", Types.BIGINT, this.getModel().getDataEntity().getPkValue());
        params[1] = new SqlParameter(":fencrypt_status", Types.VARCHAR, '1');
        return idb.query(new DBRoute("sys"), sql, params, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        });
    }

    /**
     * 校验主表隐私数据标签字段是否重复引用
     * @return
     */
    private boolean checkLabelRepeatReference(){
        // The cast holds because beforeDoOperation calls this only after checking for a
        // BillShowParameter.
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        Object pkId = this.getModel().getDataEntity().getPkValue();
        String formId = formShowParameter.getFormId();
        DynamicObject dataLabel = (DynamicObject) this.getModel().getValue(FDATALABELID);
        if (dataLabel == null){
            return false;
        }
        // Looks for another record of the same form that uses this label; the current record is
        // excluded by id.
        QFilter[] filters = {new QFilter(FDATALABELID, "=", dataLabel.get("id")).and(new QFilter("id", "!=", pkId))};
        boolean exists = queryServiceHelper.exists(formId, filters);
        if (exists){
            this.getView().showErrorNotification(ResManager.loadKDString("该标签已被引用，不能重复配置。",
                    "PrivacySchemeConfigPlugin_6", BOS_PRIVACY_PLUGIN) );
            return true;
        }
        return false;
    }


    /**
     * 检查页面数据同步表，各方加密方案是否一致
     */
    private boolean checkDifferentEncryptionWithDataBase(){
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENCRYPT_ENTRY);
        Map<String, Map<String, DynamicObject> > rowsByRouteAndTable = new HashMap<>(16);
        for(DynamicObject dynamicObject : entryEntity){
            String appRoute = dynamicObject.getString("approute");
            String tableName = dynamicObject.getString("fencrypt_table_name");
            String fieldName = dynamicObject.getString("fencrypt_field_name");
            if (StringUtils.isBlank(appRoute) || StringUtils.isBlank(tableName) || StringUtils.isBlank(fieldName)) {
                continue;
            }
            String key = String.format("%s$%s", appRoute, tableName);
            Map<String, DynamicObject> encryptObjects = rowsByRouteAndTable.get(key);
            if (encryptObjects == null) {
                encryptObjects = new HashMap<>(16);
                rowsByRouteAndTable.put(key, encryptObjects);
            }
            // Within one route and table, a later page row with the same column name replaces the
            // earlier one.
            encryptObjects.put(fieldName, dynamicObject);
        }

        StringBuilder errorMsg = new StringBuilder();
        Set<Map.Entry<String, Map<String, DynamicObject>>> entryData = rowsByRouteAndTable.entrySet();
        for (Map.Entry<String, Map<String, DynamicObject> > entry: entryData){
            // 查询条件
            String key = entry.getKey();
            // Splits the key on "$" to get the route back as index 0 and the table as index 1.
            String[] tableData = key.split("\\$");
            Map<String, DynamicObject> entryDataValue = entry.getValue();

            QFilter idFilter = new QFilter("id","!=",this.getModel().getDataEntity().getPkValue());
            QFilter filter = new QFilter( ENCRYPT_ENTRY+".approute", "=", tableData[0]).and(new QFilter( ENCRYPT_ENTRY+".fencrypt_table_name", "=", tableData[1]).
                    and(new QFilter( ENCRYPT_ENTRY+".fencrypt_field_name", "in", entryDataValue.keySet().toArray())));
            QFilter[] filters = {idFilter, filter};
            DynamicObject[] dataCollection = businessDataServiceHelper.load(this.getModel().getDataEntityType().getName(),
                    "fid,fscheme_code,fscheme_name,t_privacy_scheme_encrypt.fencrypt_field_name,t_privacy_scheme_encrypt.fencrypt_field_ident,t_privacy_scheme_encrypt.fencrypt_field_desc,t_privacy_scheme_encrypt.fencrypt_algorithm",
                    filters);
            // 快速判断，数据库已经存在的数据（相同物理表的所有字段）
            Map<String, List<Map<String, String>>> encryptDataWithDataBase = new HashMap<>(16);
            for (DynamicObject otherScheme: dataCollection){
                DynamicObjectCollection encryptRows = (DynamicObjectCollection)otherScheme.get(this.ENCRYPT_ENTRY);
                for (DynamicObject encryptRow : encryptRows){
                    String fieldName = encryptRow.getString("fencrypt_field_name");
                    if (!entryDataValue.containsKey(fieldName)){
                        //如果配置了相同表的其他字段，过滤
                        continue;
                    }
                    // A new list is stored only while it is still empty, that is, on first use;
                    // later rows append to the stored list.
                    List<Map<String, String>> otherSchemeRows = encryptDataWithDataBase.getOrDefault(fieldName, new ArrayList<>());
                    if (CollectionUtils.isEmpty(otherSchemeRows)){
                        encryptDataWithDataBase.put(fieldName, otherSchemeRows);
                    }
                    Map<String, String> rowData = new HashMap<>(10);
                    rowData.put("id", otherScheme.getString("id"));
                    rowData.put("fscheme_code", otherScheme.getString("fscheme_code"));
                    rowData.put("fscheme_name", otherScheme.getString("fscheme_name"));
                    rowData.put(this.FENCRYPT_FIELD_IDENT, encryptRow.getString(this.FENCRYPT_FIELD_IDENT));
                    rowData.put(this.FENCRYPT_FIELD_DESC, encryptRow.getString(this.FENCRYPT_FIELD_DESC));
                    rowData.put(this.FENCRYPT_ALGORITHM, encryptRow.getString(this.FENCRYPT_ALGORITHM));
                    otherSchemeRows.add(rowData);
                }
            }

            // 比较页面和数据库保存的数据
            for (Map.Entry<String, DynamicObject> e: entryDataValue.entrySet()){
                StringBuilder errorRowMsg = new StringBuilder();
                List<Map<String, String>> maps = encryptDataWithDataBase.get(e.getKey());
                if(CollectionUtils.isEmpty(maps)){
                    // 跳过，可能是跨物理表
                    continue;
                }
                for (Map<String, String> map : maps){
                    // Every other-scheme row on the same column whose algorithm differs
                    // contributes "[code/name]的[ident/desc]、" to this column's part of the
                    // message.
                    if (!map.get(FENCRYPT_ALGORITHM).equals(e.getValue().get(FENCRYPT_ALGORITHM))){
                        errorRowMsg.append( String.format(ResManager.loadKDString("[%1$s/%2$s]的[%3$s/%4$s]%5$s",
                                "PrivacySchemeConfigPlugin_7", BOS_PRIVACY_PLUGIN),
                                map.get("fscheme_code"), map.get("fscheme_name"), map.get(FENCRYPT_FIELD_IDENT),
                                map.get(FENCRYPT_FIELD_DESC), "、"));
                    }
                }
                // 方案数据库中，与当前物理表其他字段加密方案不一致
                if (StringUtils.isNotBlank(errorRowMsg.toString())){
                    // One clause per conflicting page column: its ident, then the listed rows with
                    // the trailing "、" removed, then a "," that is stripped from the last clause
                    // before display.
                    errorMsg.append(String.format(
                            ResManager.loadKDString(ResManager.loadKDString("[%1$s]与%2$s%3$s",
                                    "PrivacySchemeConfigPlugin_22", BOS_PRIVACY_PLUGIN),
                                    "PrivacySchemeConfigPlugin_8", BOS_PRIVACY_PLUGIN),
                            e.getValue().get(FENCRYPT_FIELD_IDENT),
                            errorRowMsg.deleteCharAt(errorRowMsg.length() - 1).toString(),
                            ","));
                }
            }
        }
        if (StringUtils.isNotBlank(errorMsg.toString())){
            errorMsg.deleteCharAt(errorMsg.length() - 1);
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("SecondaryConfirmation", this);
            this.getView().showConfirm(String.format(ResManager.loadKDString(
                    "%s采用了相同的物理表存储，但加密方案不一致，当前方加密算法将覆盖其他方案中的加密算法，确认继续吗？",
                    "PrivacySchemeConfigPlugin_9", BOS_PRIVACY_PLUGIN), errorMsg.toString()),
                    MessageBoxOptions.OKCancel, confirmCallBacks);
            return true;
        }
        return false;
    }

    /**
     * 检查脱敏权限是否存在重复的数据
     */
    private boolean checkDesensitizeAuthority(){
        DynamicObjectCollection authority = this.getModel().getEntryEntity(DESENSITIZE_AUTHORITY);

        StringBuilder userInputMessage = new StringBuilder();
        StringBuilder fieldInputMessage = new StringBuilder();
        StringBuilder otherInputMessage = new StringBuilder();
        Map<String,Map<Object,Set<Integer>>> userIdMap = new HashMap<>(16);
        Map<String,Map<Object,Set<Integer>>> roleIdMap = new HashMap<>(16);
        for (int i = 0; i < authority.size(); i++){
            DynamicObject row = authority.get(i);
            // 授权用户 和 控制策略需要根据行数提示
            DynamicObjectCollection userField = row.getDynamicObjectCollection("userfield");
            // A row failing a per-row test is not added to the duplicate maps, but the method then
            // returns before the duplicate stage.
            if (userField == null || userField.isEmpty()) {
                userInputMessage.append('[').append(i + 1).append(']');
                continue;
            }
            if(StringUtils.isBlank(row.getString(this.AUTHORITY_FIELDIDENT))){
                fieldInputMessage.append('[').append(i + 1).append(']');
                continue;
            }
            // 控制策略如果未修改，则提示配置
            String formPolicy = row.getString("formpolicy");
            String exportPolicy = row.getString("exportpolicy");
            String printPolicy = row.getString("printpolicy");

            // Rejects rows whose policies are all blank or all DESENSITIZE, since at least one
            // must differ from the default.
            if ((StringUtils.isBlank(formPolicy) && StringUtils.isBlank(exportPolicy) && StringUtils.isBlank(printPolicy)) || (this.DESENSITIZE.equals(formPolicy) && this.DESENSITIZE.equals(exportPolicy) && this.DESENSITIZE.equals(printPolicy))){
                otherInputMessage.append('[').append(i + 1).append(']');
                continue;
            }

            String key = String.format("%s$%s", row.getString("authorityentitynumber"), row.getString(this.AUTHORITY_FIELDIDENT));
            // Both user and role ids are read from fbasedataid_id in their multi-select
            // collections.
            this.verifyDuplicateData(key, row.getDynamicObjectCollection("userfield"), userIdMap, "fbasedataid_id", i);
            this.verifyDuplicateData(key, row.getDynamicObjectCollection("rolefield"), roleIdMap, "fbasedataid_id", i);
        }

        if (StringUtils.isNotBlank(userInputMessage.toString())){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("脱敏权限中第%s行数据未指定授权用户，请修改。",
                    "PrivacySchemeConfigPlugin_10", BOS_PRIVACY_PLUGIN), userInputMessage.toString()));
            return true;
        }
        if (StringUtils.isNotBlank(fieldInputMessage.toString())){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("脱敏权限中第%s行数据未指定脱敏字段，请修改。",
                    "PrivacySchemeConfigPlugin_11", BOS_PRIVACY_PLUGIN), fieldInputMessage.toString()));
            return true;
        }
        // 如果选择的都是默认控制策略，则提示配置
        if (StringUtils.isNotBlank(otherInputMessage.toString())){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("脱敏权限中控制策略每行至少有一项为非默认策略，第%s行请修改。", "PrivacySchemeConfigPlugin_12", BOS_PRIVACY_PLUGIN),
                    otherInputMessage.toString()));
            return true;
        }

        StringBuilder userErrorMessages = this.buildErrorMessage(userIdMap, ResManager.loadKDString("脱敏权限中第[%s]行的授权用户存在重复，请修改；", "PrivacySchemeConfigPlugin_13", BOS_PRIVACY_PLUGIN));
        StringBuilder roleErrorMessages = this.buildErrorMessage(roleIdMap, ResManager.loadKDString("脱敏权限中第[%s]行的授权角色存在重复，请修改；", "PrivacySchemeConfigPlugin_14", BOS_PRIVACY_PLUGIN));

        if (StringUtils.isNotBlank(userErrorMessages.toString()) || StringUtils.isNotBlank(roleErrorMessages.toString())){

            // The user part, if any, comes first. The final "；" of the templates is swapped for
            // "。".
            StringBuilder message = StringUtils.isNotBlank(userErrorMessages.toString()) ? userErrorMessages.append(roleErrorMessages) : roleErrorMessages;
            message.deleteCharAt(message.length() - 1).append("。");
            this.getView().showErrorNotification(message.toString());
            return true;
        }
        return false;
    }

    /**
     * Reads the global control record; no record means the switch is treated as off.
     */
    private boolean isCheckDensenPerm(){
        DynamicObject globalDObj = QueryServiceHelper.queryOne("privacy_global_control",
                "checkdesenperm", null);
        if (globalDObj != null){
            return globalDObj.getBoolean("checkdesenperm");
        }
        return false;
    }
    /**
     * 验证重复数据
     * @param key 验证key值
     * @param dataCollection 验证数据源
     * @param repeatMap 已配置的数据
     * @param fieldKey id key值
     * @param currentIndex 下标
     */
    private void verifyDuplicateData(String key, DynamicObjectCollection dataCollection, Map<String,Map<Object,Set<Integer>>> repeatMap, String fieldKey, int currentIndex){
        for (DynamicObject data : dataCollection) {
            Map<Object, Set<Integer>> indexMap = repeatMap.get(key);
            if (indexMap == null){
                indexMap = new HashMap<>();
                repeatMap.put(key,indexMap);
            }
            Object baseDataId = data.get(fieldKey);
            if (baseDataId == null){
                continue;
            }
            Set<Integer> rowNumbers = indexMap.get(baseDataId);
            if (rowNumbers == null){
                rowNumbers = new HashSet<>(10);
                indexMap.put(baseDataId,rowNumbers);
            }
            rowNumbers.add(currentIndex + 1);
        }
    }

    /**
     * 拼接提示错误
     * @param repeatMap
     * @param message
     * @return
     */
    private StringBuilder buildErrorMessage(Map<String,Map<Object,Set<Integer>>> repeatMap, String message){
        StringBuilder errorMessages = new StringBuilder();
        for (Map<Object, Set<Integer>> value : repeatMap.values()){
            Set<Integer> errorIndex = new HashSet<>();
            for(Set<Integer> indexes : value.values()){
                if(indexes.size() > 1){
                    errorIndex.addAll(indexes);
                }
            }
            if (!errorIndex.isEmpty()){
                errorMessages.append(String.format(message, StringUtils.join(errorIndex.toArray(), "]、[")));
            }
        }
        return errorMessages;
    }

    /**
     * 补齐脱敏多语数据
     */
    private void complementDenseMuliData() {
        // 多语环境才要做以下处理
        if (!this.isMuliEnv()){
            return;
        }
        // 获取多语
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> enableLangs = inteService.getMultiLangEnabledLang();
        List<String> allLangs = new ArrayList<>(enableLangs.size());
        for(EnabledLang lang : enableLangs){
            allLangs.add(lang.getNumber());
        }
        Map<String, Item> filterMap = new LinkedHashMap<>(8);

        // 分组收集需要补齐的数据，并收集没有配置的语言
        DynamicObjectCollection decryptColl = this.getModel().getEntryEntity(DECRYPT_ENTRY);
        for (DynamicObject dynamicObject : decryptColl){
            // 只处理多语字段
            if (!"1112".equals(dynamicObject.getString(this.FDENSE_FIELD_TYPE))){
                continue;
            }
            String fdense_entity_number = dynamicObject.getString(this.FDENSE_ENTITY_NUMBER);
            String fdense_field_ident = dynamicObject.getString(this.FDENSE_FIELD_IDENT);
            String fdense_app_name = dynamicObject.getString(this.FDENSE_APP_NAME);
            // The three parts are joined with no separator.
            String filterMapKey = fdense_entity_number + fdense_field_ident + fdense_app_name;
            Item item = filterMap.get(filterMapKey);
            if (item == null){
                item = new Item();
                item.setDynamicObject(dynamicObject);
                item.setLangs(new ArrayList<>(allLangs));
                filterMap.put(filterMapKey, item);
            }

            // Rows without a locale remove no language, so a lone default row gets one copy per
            // enabled language.
            String locale =dynamicObject.getString(this.DENSEFIELDLOCALE);

            Iterator<String> it = item.getLangs().iterator();
            while(it.hasNext()){
                String tmpLocale = it.next();
                if(locale != null && locale.equalsIgnoreCase(tmpLocale)){
                    it.remove();
                    break;
                }
            }
        }

        // 补齐没有配置的语言
        this.getModel().beginInit();
        for(Map.Entry<String, Item> entry : filterMap.entrySet()){
            DynamicObject dynamicObject = entry.getValue().getDynamicObject();
            for (String lang : entry.getValue().getLangs()){
                // 拼装分录字段
                IDataModel model = this.getModel();
                //在行尾（最后一行）创建新行
                int rowIndex = this.getModel().createNewEntryRow(DECRYPT_ENTRY);
                // 脱敏分录 --标识
                model.setValue(FDENSE_FIELD_IDENT, dynamicObject.get(FDENSE_FIELD_IDENT), rowIndex);
                // 脱敏分录 --名称
                model.setValue("fdense_field_name", dynamicObject.get("fdense_field_name"), rowIndex);
                // 脱敏分录 --字段类型
                model.setValue(FDENSE_FIELD_TYPE, dynamicObject.get(FDENSE_FIELD_TYPE), rowIndex);
                // 脱敏分录 --脱敏规则
                model.setValue(FDESEN_RULE_BASEDATA, dynamicObject.get(FDESEN_RULE_BASEDATA_ID), rowIndex);
                model.setValue(FDENSE_ENTITY_NUMBER, dynamicObject.get(FDENSE_ENTITY_NUMBER), rowIndex);
                // 脱敏分录 --应用标识
                model.setValue("fdense_app_number", dynamicObject.get("fdense_app_number"), rowIndex);
                // 脱敏分录 --云标识
                model.setValue("fdense_cloud_number", dynamicObject.get("fdense_cloud_number"), rowIndex);
                // 脱敏分录 --字段别名
                model.setValue("fdense_field_desc", dynamicObject.get("fdense_field_desc"), rowIndex);
                // 脱敏分录 --字段对应物理表名
                model.setValue("fdense_table_name", dynamicObject.get("fdense_table_name"), rowIndex);
                // 脱敏分录 --实体名称
                model.setValue("fdense_entity_name", dynamicObject.get("fdense_entity_name"), rowIndex);
                // 脱敏分录 --应用名称
                model.setValue(FDENSE_APP_NAME, dynamicObject.get(FDENSE_APP_NAME), rowIndex);
                // 脱敏分录 -- 云名称
                model.setValue("fdense_cloud_name", dynamicObject.get("fdense_cloud_name"), rowIndex);
                // 脱敏分录 --对应隐私数据标签表单数据唯一id
                model.setValue(DENSE_LABEL_ID, dynamicObject.get(DENSE_LABEL_ID), rowIndex);
                // 脱敏分录 --脱敏字段语种编码
                model.setValue(DENSEFIELDLOCALE, lang, rowIndex);
            }
        }
        this.getModel().endInit();
    }

    /**
     * 脱敏语种变更时，按新语种调整脱敏规则下拉项
     */
    private void action_denseLocaleChange(PropertyChangedArgs e){
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();

        boolean isNeed = false;
        if (newValue != null && oldValue != null){
            if (newValue.equals(oldValue)){
                isNeed = false;
            } else {
                isNeed = true;
            }
        } else if (newValue == oldValue){
            isNeed = false;
        } else {
            isNeed = true;
        }

        if (isNeed){
            ComboEdit fdesensitize_rule = this.getView().getControl(this.FDESENSITIZE_RULE);
            ComboProp comboProp = (ComboProp)fdesensitize_rule.getProperty();
            List<ValueMapItem> comboItems = comboProp.getComboItems();

            List<ComboItem> list = new ArrayList<>(6);
            for (ValueMapItem item : comboItems){
                ComboItem comboItem = new ComboItem(item.getName(),item.getValue());
                comboItem.setItemVisible(item.isItemVisible());
                list.add(comboItem);
            }

            // 非默认语言时显示“跟随主表”选项
            if (!StringUtils.isEmpty((String) newValue) && !DEFAULT.equalsIgnoreCase((String) newValue)) {
                for(ComboItem item : list){
                    if ("FOLLOW".equals(item.getValue())){
                        item.setItemVisible(true);
                        break;
                    }
                }
            }
            fdesensitize_rule.setComboItems(list);
        }
    }

    /**
     * On load, replaces FOLLOW on any row with the rule of the default-locale row of type 1112 for
     * the same app$entity$ident, keeping FOLLOW if there is none. Every raw rule value is then
     * passed to setDesensitizationRules. For example, a default row with R5 and an L1 row with
     * FOLLOW leaves both holding R5.
     */
    private void initDesensitizationRules(){
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(this.DECRYPT_ENTRY);
        Map<String, String> desenRules = new HashMap<>(entryEntity.size());
        Set<String> numberOrIdList = new HashSet<>(10);
        for  (DynamicObject dynamicObject : entryEntity){
            String numberOrId = dynamicObject.getString(this.FDESEN_RULE_BASEDATA_ID);
            if (StringUtils.isNotBlank(numberOrId)) {
                numberOrIdList.add(numberOrId);
            }

            // 只记录主表多语时脱敏数据
            if (!"1112".equals(dynamicObject.getString(this.FDENSE_FIELD_TYPE)) || StringUtils.isNotBlank(dynamicObject.getString(this.DENSEFIELDLOCALE))){
                continue;
            }

            String key = String.format("%s$%s$%s", dynamicObject.getString(this.FDENSE_APP_NAME), dynamicObject.getString(this.FDENSE_ENTITY_NUMBER), dynamicObject.getString(this.FDENSE_FIELD_IDENT));
            desenRules.put(key, dynamicObject.getString(this.FDESEN_RULE_BASEDATA_ID));
        }


        int rowCount = this.getModel().getEntryRowCount(DECRYPT_ENTRY);
        this.getModel().beginInit();
        for (int i = 0; i < rowCount; i++){
            DynamicObject row = this.getModel().getEntryRowEntity(DECRYPT_ENTRY, i);
            // 如果存在为“跟随主表”选项则需要进行针对多语数据进行特殊处理
            if ("FOLLOW".equals(row.getString(FDESEN_RULE_BASEDATA_ID))){
                String key = String.format("%s$%s$%s", row.getString(FDENSE_APP_NAME), row.getString(FDENSE_ENTITY_NUMBER), row.getString(FDENSE_FIELD_IDENT));
                String rule = desenRules.getOrDefault(key, "FOLLOW");
                this.getModel().setValue(FDESEN_RULE_BASEDATA_ID, rule, i);
                this.getModel().setValue(FDESEN_RULE_BASEDATA, rule, i);
            }
        }

        QFilter numberFilter = new QFilter("number", "in", numberOrIdList.toArray());
        setDesensitizationRules(numberOrIdList, numberFilter);
        this.getModel().endInit();
    }

    /**
     * Fills the base-data rule on rows where it is empty but a raw value exists. The raw value is
     * looked up as a rule number and replaced by that rule's id; when no rule has that number, it
     * is used as-is, as an id. For example, raw "NO" becomes the id of the NO rule.
     */
    private void setDesensitizationRules(Set<String> numberOrIdList, QFilter filter){
        if (CollectionUtils.isEmpty(numberOrIdList)){
            return;
        }

        Map<Object, DynamicObject> data = businessDataServiceHelper.loadFromCache("privacy_desen_rules", "id, number, name", new QFilter[]{filter});
        if (CollectionUtils.isEmpty(data)){
            return;
        }
        Map<String, String> ruleIdByNumber = new HashMap<>(data.size());
        for (DynamicObject rule : data.values()){
            ruleIdByNumber.put(rule.getString("number"), rule.getPkValue().toString());
        }

        int rowCount = this.getModel().getEntryRowCount(DECRYPT_ENTRY);
        for (int i = 0; i < rowCount; i++){
            // 规则值为编码时转换为对应的规则id
            String rule = this.getModel().getValue(FDESEN_RULE_BASEDATA_ID, i).toString();
            Object value = this.getModel().getValue(FDESEN_RULE_BASEDATA, i);
            if (StringUtils.isNotEmpty(rule) && value ==null){
                String ruleId = ruleIdByNumber.get(rule);
                if (StringUtils.isNotEmpty(ruleId)){
                    rule = ruleId;
                }
                this.getModel().setValue(FDESEN_RULE_BASEDATA, rule, i);
            }
        }
    }

    /**
     * Fills the algorithm combo with "NO" first, then every encryption scheme except
     * LICENCE-SIGNATURE, keyed by primary key as a string. Disabled schemes stay in the list but
     * hidden, so a row already holding one still has a matching item. The id-to-name map goes into
     * the page cache; after the JSON round trip its keys are strings, matching the stored
     * algorithm values.
     */
    private void initEncryptionScheme() {
        ComboEdit fencrypt_algorithm = this.getControl(this.FENCRYPT_ALGORITHM);
        List<ComboItem> comboItems = new ArrayList<>(6);

        // 初始化默认的不加密选项
        ComboItem defaultItem = new ComboItem();
        defaultItem.setValue(this.NO);
        defaultItem.setCaption(new LocaleString(ResManager.loadKDString("不加密", "PrivacySchemeConfigPlugin_15", BOS_PRIVACY_PLUGIN)));
        comboItems.add(defaultItem);

        QFilter filter = new QFilter("number", "!=", "LICENCE-SIGNATURE");
        Map<Object, DynamicObject> data = businessDataServiceHelper.loadFromCache("perm_encryptionscheme", "id, number, name, enable", new QFilter[]{filter});
        List<DynamicObject> encryptSchemes = new ArrayList<>(data.values());

        Map<Object, String> encryptSchemesMap = new HashMap<>(encryptSchemes.size());
        for (DynamicObject scheme : encryptSchemes){
            ComboItem item = new ComboItem();
            item.setValue(scheme.getPkValue().toString());
            item.setCaption(new LocaleString(scheme.getString("name")));
            item.setItemVisible(scheme.getBoolean("enable"));
            comboItems.add(item);
            encryptSchemesMap.put(scheme.getPkValue(), scheme.getString("name"));
        }
        fencrypt_algorithm.setComboItems(comboItems);
        this.getPageCache().put(this.ENCRYPT_SCHEMES, SerializationUtils.toJsonString(encryptSchemesMap));
    }

    /**
     * Snapshots row id to algorithm for rows that have an id, for checkContentChange. No rows with
     * ids store null, which that check reads as no snapshot.
     */
    private void updateEncryptCache() {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENCRYPT_ENTRY);
        Map<String, String> encryptAlgorithmMap = new HashMap<>(16);
        for(DynamicObject dynamicObject : dynamicObjectCollection){
            if (StringUtils.isBlank(dynamicObject.getString("id"))){
                continue;
            }
            encryptAlgorithmMap.put(dynamicObject.getString("id"), dynamicObject.getString(FENCRYPT_ALGORITHM));
        }
        this.getPageCache().put(ENCRYPT_ENTRY, CollectionUtils.isEmpty(encryptAlgorithmMap) ? null : SerializationUtils.toJsonString(encryptAlgorithmMap));
    }

    /**
     * Returns true at the first row whose non-NO algorithm names a scheme that
     * PermissionServiceHelper reports as disabled, showing that scheme's name from the page-cache
     * map. A missing or empty map skips the check entirely.
     */
    private boolean checkEncryptionScheme(){
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(this.ENCRYPT_ENTRY);
        String encryptSchemesStr = this.getPageCache().get(this.ENCRYPT_SCHEMES);
        if (StringUtils.isEmpty(encryptSchemesStr)){
            return false;
        }
        Map encryptSchemes = SerializationUtils.fromJsonString(encryptSchemesStr, Map.class);

        if (encryptSchemes.isEmpty()){
            return false;
        }

        for (DynamicObject dynamicObject : dynamicObjectCollection){
            String fencrypt_algorithm = dynamicObject.getString(this.FENCRYPT_ALGORITHM);
            if (StringUtils.isNotEmpty(fencrypt_algorithm) && !NO.equals(fencrypt_algorithm)) {
                Long schemeId = Long.parseLong(fencrypt_algorithm);
                if (!PermissionServiceHelper.checkSchemeEnable(schemeId)){
                    String schemesName = (String) encryptSchemes.get(fencrypt_algorithm);
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("加密方案【%s】未启用，请检查。",
                            "PrivacySchemeConfigPlugin_16", BOS_PRIVACY_PLUGIN, new Object[]{schemesName})));

                    return true;
                }
            }
        }

        return false;

    }

    /**
     * 同步脱敏语种数据
     * @param oldValue
     * @param newValue
     * @param rowIndex
     */
    private void updateDenseMuliData(Object oldValue, Object newValue, int rowIndex) {
        DynamicObject currentRow = this.getModel().getEntryRowEntity(DECRYPT_ENTRY, rowIndex);
        String key = String.format("%s$%s$%s", currentRow.getString(FDENSE_APP_NAME), currentRow.getString(FDENSE_ENTITY_NUMBER), currentRow.getString(FDENSE_FIELD_IDENT));
        int rowCount = this.getModel().getEntryRowCount(DECRYPT_ENTRY);
        for (int i =0; i< rowCount ; i++) {
            if (i != rowIndex){
                DynamicObject row = this.getModel().getEntryRowEntity(DECRYPT_ENTRY, i);
                String entityNumber = row.getString(FDENSE_ENTITY_NUMBER);
                String fieldIdent = row.getString(FDENSE_FIELD_IDENT);
                String appName = row.getString(FDENSE_APP_NAME);
                String rowKey = String.format("%s$%s$%s", appName, entityNumber, fieldIdent);
                if (StringUtils.equals(key, rowKey) && oldValue.equals(row.getString(FDESEN_RULE_BASEDATA_ID))){
                    this.getModel().setValue(FDESEN_RULE_BASEDATA, newValue, i);
                }
            }
        }
    }

    /**
     * 清理缓存
     */
    protected void clearCache() {
        PrivacyDataCenterManager.clearCache();
    }

    /**
     * 查询“不脱敏”规则的id并放入页面缓存
     */
    private void loadNoDesensitizationRules(){
        if (StringUtils.isBlank(this.getView().getPageCache().get(this.NO))){
            DataSet dataSet = QueryServiceHelper.queryDataSet("loadDesensitizationRules", "privacy_desen_rules", "id,number",
                    new QFilter[]{new QFilter("number", "=", NO)}, null);

            try {
                while(dataSet.hasNext()) {
                    Row data = dataSet.next();
                    this.getView().getPageCache().put(this.NO, data.getString("id"));
                }
            } finally {
                if (dataSet != null){
                    dataSet.close();
                }
            }
        }
    }

    /**
     * Database access seam implemented by the idb field above.
     */
    interface IDB {
        DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object[] params);
        <T> T query(DBRoute dbRoute, String sql, Object[] params, ResultSetHandler<T> rh);
    }

    /**
     * Holder used by complementDenseMuliData: the template row of a field group and the languages
     * that still lack a row.
     */
    static class Item {
        private List<String> langs;
        private DynamicObject dynamicObject;

        public List<String> getLangs() {
            return langs;
        }

        public void setLangs(List<String> langs) {
            this.langs = langs;
        }

        public DynamicObject getDynamicObject() {
            return dynamicObject;
        }

        public void setDynamicObject(DynamicObject dynamicObject) {
            this.dynamicObject = dynamicObject;
        }
    }

    /**
     * Seam over BusinessDataServiceHelper implemented by the businessDataServiceHelper field.
     */
    interface IBusinessDataServiceHelper {
        Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters);

        DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters);

        DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters);
    }

    /**
     * Seam over QueryServiceHelper implemented by the queryServiceHelper field.
     */
    interface IQueryServiceHelper {
        DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters);
        boolean exists(String entityName, QFilter[] qFilters);
    }
}
