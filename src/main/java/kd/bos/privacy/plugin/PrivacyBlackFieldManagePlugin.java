/*
 * Edits one blacklist-field configuration: a header that names an entity, plus entry rows for
 * fields of that entity, each with a strategy. Clicking the entity name opens a single-select list
 * of form metadata. Its callback looks up the chosen form's id and app, fills the header and puts
 * the entity number in the page cache; afterLoadData fills that cache for stored records. A new
 * entry row is refused until that number is cached. Once a row is added, a modal field selector
 * opens with the cached number and the identifiers already in the grid, and its callback writes
 * the picked fields into the current row and into rows inserted after it. Saving requires at least
 * one row and copies the header strategy onto every row.
 */
package kd.bos.privacy.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 黑名单字段配置插件
 */
public class PrivacyBlackFieldManagePlugin extends AbstractFormPlugin {

    private static final String ENTITY_NAME = "entity_name";

    private static final String ISV = "isv";

    private static final String CONTROL_STRATEGY = "control_strategy";

    private static final String ENTRY_ENTITY = "blackfieldinfo";

    private static final String FIELD_IDEN = "field_iden";

    private static final String FIELD_NAME = "field_name";

    private static final String FIELD_TYPE = "field_type";

    private static final String FIELD_STRATEGY = "field_strategy";

    private static final String BOS_FORMMETA = "bos_formmeta";

    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    /**
     * Action id that closedCallBack uses to recognise the entity list closing; it is matched
     * case-insensitively.
     */
    private static final String CALLBACK_ENTITY = "callBackEntity";

    /**
     * Action id for the field selector closing, also matched case-insensitively in closedCallBack.
     */
    private static final String CALLBACK_FIELD = "callBackFieldSelect";

    private static final String BTN_SAVE = "btn_save";

    /**
     * Page cache key for the chosen entity's number; the same string is the custom-parameter key
     * under which the field selector reads the number.
     */
    private static final String CACHEKEY_ENTITY_NUMBER = "entityNumber";

    /**
     * Custom-parameter key for the JSON set of identifiers already in the grid, read back by the
     * selector form under the same key.
     */
    private static final String KEY_SELECTED_FIELDS = "selectedFields";

    @Override
    public void registerListener(EventObject e) {
        // Clicks on the entity name and on a field identifier are routed to click, which opens the
        // matching selector.
        addClickListeners(ENTITY_NAME, FIELD_IDEN, BTN_SAVE);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();

        switch (key) {
            case ENTITY_NAME:
                showEntitySelector();
                break;
            case FIELD_IDEN:
                // This is null until an entity has been chosen or loaded; showFieldSelector then
                // shows an error and opens nothing.
                String entityNumber = getPageCache().get(CACHEKEY_ENTITY_NUMBER);
                showFieldSelector(entityNumber);
                break;
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //默认解决方案
        String isv = ISVServiceHelper.getISVInfo().getId();
        getModel().setValue(ISV, isv);
    }

    @Override
    public void afterLoadData(EventObject e) {
        // A stored record's entity goes into the page cache, as the entity-selection callback does.
        super.afterLoadData(e);
        DynamicObject entity = (DynamicObject) getModel().getValue("entity_basedata");
        if (entity != null) {
            getPageCache().put(CACHEKEY_ENTITY_NUMBER, entity.getString("number"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        Object source = args.getSource();

        if (source instanceof Save) {
            //保存
            int entryRowCount = model.getEntryRowCount(ENTRY_ENTITY);
            // An empty grid cancels the save with an error, so no record is stored without at
            // least one field.
            if (entryRowCount == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请至少增加一个字段。", "PrivacyBlackFieldManagePlugin_1", BOS_PRIVACY_PLUGIN));
                args.setCancel(true);
                return;
            }

            //分录的字段策略都与单据头保持一致
            Object strategy = model.getValue(CONTROL_STRATEGY);
            // Every row is given the header strategy before the save runs, which overwrites any
            // value a row held, so the saved rows always match the header.
            int rowCount = model.getEntryRowCount(ENTRY_ENTITY);
            for (int i = 0; i < rowCount; i++) {
                model.setValue(FIELD_STRATEGY, strategy, i);
            }

        } else if (source instanceof NewEntry) {
            // The entity number is put in the page cache by the entity-selection callback, or when a
            // stored record is loaded. Until an entity is chosen the key is absent and adding a row
            // is cancelled.
            Object entityNumber = getPageCache().get(CACHEKEY_ENTITY_NUMBER);
            if (entityNumber == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择“实体”。", "PrivacyBlackFieldManagePlugin_2", BOS_PRIVACY_PLUGIN));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // This runs only after beforeDoOperation let the row through, so an entity number is
        // cached; the selector's callback then fills the entry's current row.
        if (args.getSource() instanceof NewEntry) {
            String entityNumber = getPageCache().get(CACHEKEY_ENTITY_NUMBER);
            showFieldSelector(entityNumber);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Changing the entity name empties the grid, so rows chosen for one entity are not kept
        // under another.
        if (ENTITY_NAME.equalsIgnoreCase(e.getProperty().getName())) {
            // 清除所有分录
            getModel().deleteEntryData(ENTRY_ENTITY);
        }
    }


    /**
     * 显示实体选择列表
     */
    private void showEntitySelector() {
        // A single-select list of bos_formmeta is shown in the bos_devp_formtreelistf7 form;
        // closing it returns through CALLBACK_ENTITY.
        ListShowParameter param = createListShowParameter(BOS_FORMMETA, "bos_devp_formtreelistf7", ResManager.loadKDString("实体选择", "PrivacyBlackFieldManagePlugin_0", BOS_PRIVACY_PLUGIN), false,
                new CloseCallBack(this, CALLBACK_ENTITY));
        // 实体列表不限于已发布和可见的
        param.setCustomParam("onlyvisible", false);
        param.setCustomParam("onlydeployed", false);
        // 过滤表单类型为基础资料、单据、动态表单、报表
        List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
        // Only forms whose model type is one of these four can be picked.
        qFilters.add(new QFilter("modeltype", "in",
                Arrays.asList("BaseFormModel", "BillFormModel", "DynamicFormModel", "ReportFormModel")));
        this.getView().showForm(param);
    }

    private ListShowParameter createListShowParameter(String billFormId, String formId, String caption,
                                                      boolean isMultiSelect, CloseCallBack callBack) {
        ListShowParameter param = ShowFormHelper.createShowListForm(billFormId, isMultiSelect);
        param.setCaption(caption);
        // 设置列表表单标识
        param.setFormId(formId);
        // 返回处理回调
        param.setCloseCallBack(callBack);
        return param;
    }

    private void showFieldSelector(String entityNumber) {
        // A null or blank number shows the same "choose entity first" message as the add-row check
        // and opens nothing.
        if (StringUtils.isBlank(entityNumber)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择“实体”。", "PrivacyBlackFieldManagePlugin_2", BOS_PRIVACY_PLUGIN));
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam(CACHEKEY_ENTITY_NUMBER, entityNumber);

        // Identifiers of all current rows go to the selector as a JSON string so that it can leave
        // them out of its list.
        Set<String> selectedFields = new HashSet<>(16);
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRY_ENTITY);
        for (DynamicObject row : rows) {
            selectedFields.add(row.getString(FIELD_IDEN));
        }
        showParameter.setCustomParam(KEY_SELECTED_FIELDS, SerializationUtils.toJsonString(selectedFields));

        showParameter.setFormId("privacy_black_fieldselect");
        // The selector opens as a modal form and returns through CALLBACK_FIELD.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_FIELD));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        IDataModel model = this.getModel();
        if (CALLBACK_ENTITY.equalsIgnoreCase(actionId)) {
            // Null return data means the list was closed without a choice; the header is left
            // unchanged.
            if (event.getReturnData() == null) {
                return;
            }
            ListSelectedRowCollection data = (ListSelectedRowCollection) event.getReturnData();
            // The list is single-select, so only the first selected row is read.
            String entityNum = data.get(0).getNumber();
            String entityName = data.get(0).getName();
            QFilter[] filters = new QFilter[]{new QFilter("number", "=", entityNum)};
            // The form metadata row found by number supplies the id stored in entity_basedata and
            // the bizappid stored as the owning app.
            DynamicObject object = QueryServiceHelper.queryOne(BOS_FORMMETA, "id,name,bizappid", filters);
            Object entityId = object.get("id");
            Object bizappid = object.get("bizappid");
            //将实体存缓存，字段选择跟随
            getPageCache().put(CACHEKEY_ENTITY_NUMBER, entityNum);
            model.setValue(ENTITY_NAME, entityName);
            model.setValue("entity_basedata", entityId);
            //所属应用
            model.setValue("app_basedata", bizappid);
        } else if (CALLBACK_FIELD.equalsIgnoreCase(actionId)) {
            // Returned fields are written starting at the grid's current row.
            int currentRowIndex = model.getEntryCurrentRowIndex(ENTRY_ENTITY);
            if (event.getReturnData() == null) {
                //cancel,如果field_iden为空，删除该行
                DynamicObject currentRow = model.getEntryRowEntity(ENTRY_ENTITY, currentRowIndex);
                // On cancel, a current row with no identifier is deleted; a row that already holds
                // a field is kept unchanged.
                if (StringUtils.isBlank(currentRow.get(FIELD_IDEN))) {
                    model.deleteEntryRow(ENTRY_ENTITY, currentRowIndex);
                }
                return;
            }
            DynamicObjectCollection selectData = (DynamicObjectCollection) event.getReturnData();
            int newRowCount = selectData.size();
            // The current row already exists, so only size − 1 rows are inserted after it. Example:
            // current index 2 with 3 fields chosen inserts 2 rows, and values go to rows 2, 3 and 4.
            if (newRowCount > 1) {
                //首行已创建，新增newRowCount-1
                for (int i = 1; i < newRowCount; i++) {
                    model.insertEntryRow(ENTRY_ENTITY, currentRowIndex + i);
                }
            }
            int rowIndex = currentRowIndex;
            // Values are written in the order the selector returned them; with a single field only
            // the current row is overwritten.
            for (DynamicObject row : selectData) {
                model.setValue(FIELD_NAME, row.get(FIELD_NAME), rowIndex);
                model.setValue(FIELD_IDEN, row.get(FIELD_IDEN), rowIndex);
                model.setValue(FIELD_TYPE, row.get(FIELD_TYPE), rowIndex);
                rowIndex++;
            }
        }
    }
}
