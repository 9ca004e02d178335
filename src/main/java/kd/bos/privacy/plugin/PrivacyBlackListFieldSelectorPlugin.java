/*
 * Backs the modal field picker that the blacklist manage form opens. On new data it reads the
 * entity number and the JSON set of identifiers already in use from the show parameters. It lists
 * the entity's fields, leaving out filtered types and identifiers already in use, and caches those
 * rows as JSON in the page cache. Search rebuilds the grid from that cached list. Row clicks add
 * the names of the selected rows to the selected-item list, and OK returns the selected grid rows
 * to the parent and closes the form.
 */
package kd.bos.privacy.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 黑名单字段选择, 过滤掉已选择的字段
 */
public class PrivacyBlackListFieldSelectorPlugin extends AbstractListPlugin implements ClickListener, RowClickEventListener, SearchEnterListener {
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String FIELD_NAME = "field_name";
    private static final String FIELD_IDEN = "field_iden";
    private static final String FIELD_TYPE = "field_type";
    private static final String ENTITY_NAME = "entity_name";
    private static final String SEARCH_AP = "searchap";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String KEY_SELECTED_FIELDS = "selectedFields";
    private static final String KEY_ENTITY_NUMBER = "entityNumber";

    @Override
    public void registerListener(EventObject e) {
        // Row clicks on the field grid go to entryRowClick; the listener is added only when the
        // grid control exists.
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        if (null != grid) {
            grid.addRowClickListener(this);
        }

        /**
         * 添加搜索控件监听
         */
        Search search = this.getView().getControl(SEARCH_AP);
        search.addEnterListener(this);

        // The OK button goes through click to returnData.
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        renderFieldData();
    }

    private void renderFieldData() {
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam(KEY_ENTITY_NUMBER);
        Set<String> selectedFields = SerializationUtils.fromJsonString(
                (String) this.getView().getFormShowParameter().getCustomParam(KEY_SELECTED_FIELDS), Set.class);
        // Without an entity number the grid stays empty.
        if (StringUtils.isBlank(entityNumber)) {
            return;
        }

        Set<String> enableFields = new HashSet<>(10);
        // fid is the form's metadata id looked up by number; fields are listed only when it equals
        // the basedatafield value read from bos_formmeta for the same number, otherwise the grid
        // stays empty.
        String fid = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        QFilter[] filters = new QFilter[]{new QFilter("number", "=", entityNumber)};
        DynamicObject object = QueryServiceHelper.queryOne(BOS_FORMMETA, "basedatafield", filters);
        String fentityId = object.getString("basedatafield");
        if (!fid.equals(fentityId)) {
            return;
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
        List<EntityItem<?>> items = entityMetadata.getItems();

        for (EntityItem<?> item : items) {
            // Only Field items are considered; other entity items are ignored.
            if (item instanceof Field) {
                // Items for which PrivacyLabelFieldUtils.isFilterFieldType returns true are
                // skipped, as are keys already in the parent's grid, so a field cannot be chosen
                // twice.
                if (PrivacyLabelFieldUtils.isFilterFieldType(item)) {
                    continue;
                }
                if (selectedFields.contains(item.getKey())) {
                    continue;
                }
                enableFields.add(item.getKey());
            }
        }

        // If no field is left, no rows are created and no entryData is cached, so a later search
        // returns without changing the grid.
        if (enableFields.size() == 0) {
            return;
        }

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> fields = entityType.getAllFields();
        if (fields.size() < 1) {
            return;
        }
        String entityName = entityType.getName();

        IDataModel model = this.getModel();
        // One row is created up front for each enabled key. Rows are filled in getAllFields order,
        // with index counting only matched properties. Example: with enabled {a, c} and fields a,
        // b, c, row 0 gets a and row 1 gets c.
        model.batchCreateNewEntryRow(ENTRY_ENTITY, enableFields.size());
        int index = 0;
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {

            IDataEntityProperty property = fieldEntry.getValue();
            String fieldIden = property.getName();
            if (!enableFields.contains(fieldIden)) {
                continue;
            }

            LocaleString fieldName = property.getDisplayName();
            // The type column holds the simple class name of the property's type.
            String fieldType = property.getPropertyType().getSimpleName();

            model.setValue(FIELD_NAME, fieldName, index);
            model.setValue(FIELD_IDEN, fieldIden, index);
            model.setValue(FIELD_TYPE, fieldType, index);
            model.setValue(ENTITY_NAME, entityName, index);

            index++;
        }

        //缓存分录数据, 且是过滤后的
        this.getView().getPageCache().put("entryData", SerializationUtils.toJsonString(getModel().getEntryEntity(ENTRY_ENTITY)));
    }

    /**
     * 字段的单击事件
     *
     * @param evt 事件
     */
    public void entryRowClick(RowClickEvent evt) {
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        // Each click adds the names of every row selected at that moment, not only the clicked
        // one.
        int[] selRows = grid.getEntryState().getSelectedRows();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
        List<ValueTextItem> valueTextItems = new ArrayList<>(selRows.length);
        for (int selRow : selRows) {
            DynamicObject row = entryEntity.get(selRow);
            // The field name serves as both value and text of the item.
            String text = String.format("%s", row.getString(FIELD_NAME));
            valueTextItems.add(new ValueTextItem(text, text));
        }
        F7SelectedList f7SelectedList = this.getControl("f7selectedlistap");
        f7SelectedList.addItems(valueTextItems);
    }

    @Override
    public void click(EventObject evt) {

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btnok".equalsIgnoreCase(key)) {
            // 确定取回值
            returnData();
        }
    }

    private void returnData() {
        AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
        int[] selRows = grid.getEntryState().getSelectedRows();
        // If no row is selected, an error is shown and the form stays open, so the parent receives
        // nothing.
        if (selRows == null || selRows.length < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择字段!", "PrivacyBlackListFieldSelectorPlugin_0", "bos-privacy-plugin"));
            return;
        }
        // The rows at the selected indexes go into a new collection; the parent reads field_name,
        // field_iden and field_type from each of them.
        DynamicObjectCollection selectData = new DynamicObjectCollection();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
        for (int selRow : selRows) {
            selectData.add(entryEntity.get(selRow));
        }
        this.getView().returnDataToParent(selectData);
        this.getView().close();
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String searchText = evt.getText();
        // 通过搜索key，获取搜索控件
        if (!StringUtils.equals(SEARCH_AP, search.getKey())) {
            return;
        }
        // Filtering starts from the cached full list rather than the current grid, so each search
        // starts afresh and a blank text restores every row.
        List<Map<String, Object>> data = SerializationUtils.fromJsonString(this.getView().getPageCache().get("entryData"), List.class);

        // With no cached list, or an empty one, the grid is left as it is.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        List<Map<String, Object>> newData = new ArrayList<>(data.size());
        if (StringUtils.isBlank(searchText)) {
            // 搜索文本为空时，恢复所有数据
            newData = data;
        } else {
            // 通过控件设置的绑定字段进行模糊搜索
            List<String> fieldNames = evt.getFieldNames();
            for (Map<String, Object> row : data) {
                for (String fieldName : fieldNames) {
                    // This is a plain case-sensitive substring test, and a missing key counts as
                    // empty text. A row matches when any bound field contains the text, and break
                    // keeps it from being added twice; for example, "na" matches a row whose
                    // field_name is "name".
                    String field = row.getOrDefault(fieldName, "").toString();
                    if (field.contains(searchText)) {
                        newData.add(row);
                        break;
                    }
                }
            }
        }
        // The grid is cleared and refilled between beginInit and endInit, so the setValue calls
        // are made in init mode; updateView then redraws the grid.
        getModel().beginInit();
        getModel().deleteEntryData(ENTRY_ENTITY);
        // 将搜索结果放入分录中
        if (!CollectionUtils.isEmpty(newData)) {
            // An empty result leaves the grid with no rows.
            getModel().batchCreateNewEntryRow(ENTRY_ENTITY, newData.size());
            for (int i = 0; i < newData.size(); i++) {
                Map<String, Object> row = newData.get(i);
                getModel().setValue(FIELD_IDEN, row.get(FIELD_IDEN), i);
                getModel().setValue(FIELD_NAME, row.get(FIELD_NAME), i);
                getModel().setValue(FIELD_TYPE, row.get(FIELD_TYPE), i);
                getModel().setValue(ENTITY_NAME, row.get(ENTITY_NAME), i);
            }
        }
        getModel().endInit();
        getView().updateView(ENTRY_ENTITY);
    }
}
