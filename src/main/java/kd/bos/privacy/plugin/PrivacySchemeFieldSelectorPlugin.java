/*
 * Lets a user pick which desensitized fields to tag by listing the desensitization rows of the
 * privacy scheme page that opened it. afterCreateNewData reads those rows from the opener's view,
 * drops rules numbered NO or FOLLOW, fills the entry grid with one row per field and entity, and
 * saves that grid as JSON in the page cache. search rebuilds the grid from that cached snapshot,
 * row clicks copy the selection into the selected-items list, and the OK button returns the
 * selected rows to the parent and closes the form.
 */
package kd.bos.privacy.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.list.F7SelectedList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 隐私用户中心-隐私方案- 添加打标字段
 */
public class PrivacySchemeFieldSelectorPlugin  extends AbstractListPlugin implements ClickListener, RowClickEventListener ,SearchEnterListener {
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String FIELD_IDENT = "fieldident";
    private static final String FIELD_NAME = "fieldname";
    private static final String FIELD_TYPE = "fieldtype";
    private static final String ENTITY_NAME = "entityname";
    private static final String ENTITY_NUMBER = "entitynumber";
    private static final String LABEL_ID = "labelid";
    private static final String KEY_SEARCH = "searchap";
    /**
     * Rule number that means no desensitization; rows whose rule resolves to it are left out of
     * the grid.
     */
    private static final String NO = "NO";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Search search = this.getView().getControl(KEY_SEARCH);
        search.addEnterListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only btnok gets a click listener, so click handles just that key.
        this.addClickListeners("btnok");
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        // Row clicks are hooked only if the grid control exists.
        if (null != grid) {
            grid.addRowClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "btnok":
                returnData();
                break;
            default:
                break;
        }
    }

    /**
     * 返回选中列表的选择的数据
     */
    private void returnData() {
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        // These are positions in the grid as it is shown now. After a search they point into the
        // filtered rows, and they still match the model's entry rows because search rebuilds both
        // together.
        int[] selRows = grid.getEntryState().getSelectedRows();
        if ((selRows == null) || (selRows.length < 1)) {
            getView().showErrorNotification(ResManager.loadKDString("请选择字段!",
                    "PrivacySchemeFieldSelectorPlugin_0","bos-privacy-plugin"));
            return;
        }
        DynamicObjectCollection selectData = new DynamicObjectCollection();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
        for (int selRow : selRows) {
            selectData.add(entryEntity.get(selRow));
        }
        // The parent receives the entry row objects themselves, with fields labelid, fieldident,
        // fieldname, fieldtype, entityname and entitynumber.
        this.getView().returnDataToParent(selectData);
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        DynamicObjectCollection data = getDecryptData();
        // With no source rows the grid stays empty and no snapshot is cached, so search later has
        // nothing to filter.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Set<String> filterSet = new HashSet<>(8);
        Map<String, String> strategyMap = new HashMap<>(1);

        // Loads the rule records numbered NO and maps each id to that number, so a row that stores
        // its rule by id can be recognised as NO below.
        QFilter[] filters = {new QFilter("number", "=", NO)};
        Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache("privacy_desen_rules", "id,number", filters);
        for (DynamicObject value : dataMap.values()) {
            String number = value.getString("number");
            strategyMap.put(value.getString("id"), number);
        }
        for (DynamicObject row : data) {
            String rule = row.getString("fdesen_rule_basedata_id");
            // A rule id found in the map becomes NO, and any other value is kept as it is, so a
            // row whose rule already holds NO or FOLLOW is caught too. For example, a row with
            // rule id 1001 is skipped when record 1001 is numbered NO.
            rule = strategyMap.getOrDefault(rule, rule);
            if (NO.equals(rule) || "FOLLOW".equals(rule)) {
                continue;
            }
            String fdense_field_ident = row.getString("fdense_field_ident");
            String fdense_entity_number = row.getString("fdense_entity_number");
            // The field ident and entity number joined by '!' identify a field. With ident phone
            // in entity bd_customer the key is phone!bd_customer, and a later row with the same
            // key is skipped, so the first row for each field wins.
            String filterKey = fdense_field_ident + "!" + fdense_entity_number;
            if (filterSet.add(filterKey)) {
                int newEntryRow = getModel().createNewEntryRow(ENTRY_ENTITY);
                getModel().setValue(LABEL_ID, row.get("denselabelid"), newEntryRow);
                getModel().setValue(FIELD_IDENT, fdense_field_ident, newEntryRow);
                getModel().setValue(FIELD_NAME, row.get("fdense_field_desc"), newEntryRow);
                getModel().setValue(FIELD_TYPE, row.get("fdense_field_type"), newEntryRow);
                getModel().setValue(ENTITY_NAME, row.get("fdense_entity_name"), newEntryRow);
                getModel().setValue(ENTITY_NUMBER, fdense_entity_number, newEntryRow);
                collection.add(row);
            }
        }

        // Snapshot of the full grid that search filters from, so clearing the search text restores
        // every row.
        this.getView().getPageCache().put("entryData", SerializationUtils.toJsonString(getModel().getEntryEntity(ENTRY_ENTITY)));
    }

    private DynamicObjectCollection getDecryptData() {

        // Page id of the scheme form, passed by the opener as a custom parameter.
        String mainPageId = (String) getView().getFormShowParameter().getCustomParam("mainPageId");
        if (StringUtils.isBlank(mainPageId)) {
            return null;
        }
        // Reads the opener's model through its page id, so that page must still be open while this
        // form loads.
        IFormView parentView = getView().getViewNoPlugin(mainPageId);
        return parentView.getModel().getEntryEntity("t_privacy_scheme_desen");
    }


    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Runs on each click and takes every currently selected row, not just the clicked one. For
        // each row it builds the text name(entity), for example Mobile(Customer), and uses it as
        // both value and label.
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        int[] selRows = grid.getEntryState().getSelectedRows();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
        List<ValueTextItem> valueTextItems = new ArrayList<>(selRows.length);
        for (int selRow : selRows) {
            DynamicObject row = entryEntity.get(selRow);
            String text = String.format("%s(%s)", row.getString(FIELD_NAME), row.getString(ENTITY_NAME));
            valueTextItems.add(new ValueTextItem(text, text));
        }
        F7SelectedList f7SelectedList = this.getControl("f7selectedlistap");
        f7SelectedList.addItems(valueTextItems);
    }

    /**
     * Builds the same name(entity) items for every row of the given collection. It adds them to
     * the selected-items list only when there is at least one, and returns them.
     */
    private List<ValueTextItem> getF7SelectedItems(DynamicObjectCollection entryEntity) {
        List<ValueTextItem> valueTextItems = new ArrayList<>();
        for (DynamicObject row : entryEntity) {
            String text = String.format("%s(%s)", row.getString(FIELD_NAME), row.getString(ENTITY_NAME));
            valueTextItems.add(new ValueTextItem(text, text));
        }
        if (!valueTextItems.isEmpty()) {
            F7SelectedList f7SelectedList = this.getControl("f7selectedlistap");
            f7SelectedList.addItems(valueTextItems);
        }
        return valueTextItems;
    }

    /**
     * 按搜索文本过滤缓存的分录数据并重新填充分录
     */
    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String searchText = evt.getText();
        // Ignores Enter from any search control other than searchap.
        if (!StringUtils.equals(KEY_SEARCH, search.getKey())) {
            return;
        }

        String entryData = this.getView().getPageCache().get("entryData");
        // The rows come back as maps keyed by the entry field names, the same keys used to refill
        // the grid below.
        List<Map<String, Object>> data = SerializationUtils.fromJsonString(entryData, List.class);
        if (CollectionUtils.isEmpty(data)) {
            return;
        }

        List<Map<String, Object>> newData = new ArrayList<>(data.size());
        // Blank text restores every cached row.
        if (StringUtils.isBlank(searchText)) {
            newData = data;
        } else {
            List<String> fieldNames = evt.getFieldNames();
            for (Map<String, Object> row : data) {
                // A row matches when any searched field contains the text as a case-sensitive
                // substring, and a missing field counts as empty text. The break stops at the
                // first hit, so each row is added once.
                for (String fieldName : fieldNames) {
                    String field =row.getOrDefault(fieldName,"").toString();
                    if (field.contains(searchText)) {
                        newData.add(row);
                        break;
                    }
                }
            }
        }

        // The grid is cleared and refilled between beginInit and endInit, and updateView then
        // pushes the new rows to the client.
        this.getModel().beginInit();
        this.getModel().deleteEntryData(ENTRY_ENTITY);
        if (!CollectionUtils.isEmpty(newData)) {
            // The rows are created in one batch, so grid row i takes newData entry i.
            this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY,newData.size());
            for(int i =0 ; i< newData.size();i ++){
                Map<String,Object> row = newData.get(i);
                this.getModel().setValue(LABEL_ID, row.get(LABEL_ID), i);
                this.getModel().setValue(FIELD_IDENT, row.get(FIELD_IDENT), i);
                this.getModel().setValue(FIELD_NAME,row.get(FIELD_NAME) , i);
                this.getModel().setValue(FIELD_TYPE, row.get(FIELD_TYPE), i);
                this.getModel().setValue(ENTITY_NAME, row.get(ENTITY_NAME), i);
                this.getModel().setValue(ENTITY_NUMBER, row.get(ENTITY_NUMBER), i);
            }
        }
        this.getModel().endInit();
        this.getView().updateView(ENTRY_ENTITY);
    }

}
