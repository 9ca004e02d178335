/*
 * Backs a list form where the user searches fields of the entity designs in the selected apps and
 * returns chosen fields to the parent view. initialize gathers the app ids from the "list" custom
 * parameter, and the search click stores the quick-filter values. The inner list provider then
 * queries entity designs for those apps and keeps fields allowed by PrivacyLabelFieldUtils that
 * match every filter. Each built row is cached as JSON in the page cache under "listData", keyed
 * by "entityNumber$fieldIdent". Row clicks and the OK button read rows back from that cache, so
 * they only resolve rows that getData has produced.
 */
package kd.bos.privacy.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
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
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * 添加数据字段界面
 */
public class PrivacyLabelEntiryFieldPlugin extends AbstractListPlugin implements ListRowClickListener {

    private static final Log log = LogFactory.getLog(PrivacyLabelEntiryFieldPlugin.class);

    /**
     * Quick-filter values from the last search click; stays null until the first search, and
     * getData returns no rows while it is null or empty.
     */
    private List<Map<String, List<Object>>> fastFilterValues = null;

    /**
     * App ids whose entity designs are searched; these become the bind parameters of the "in"
     * clause in getData.
     */
    private List<String> idList = new ArrayList<>();

    private static String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void initialize() {
        super.initialize();
        // Both buttons are then dispatched by key in click.
        this.addClickListeners("btnok", "btreturn");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Each map in the "list" custom parameter must carry a String under "id"; when the
        // parameter is absent, idList stays empty unless a fetched app matches, and getData
        // returns nothing.
        List<Map<String, Object>> list = (List<Map<String, Object>>) formShowParameter.getCustomParam("list");
        DynamicObjectCollection appCollection = BizAppServiceHelp.getAllBizApps();
        if (list != null) {
            for (Map<String, Object> map : list) {
                idList.add((String) map.get("id"));
            }
        }
        //补充主应用为已选应用的应用
        for (DynamicObject app : appCollection) {
            // Adds apps whose master app is already selected, so their entities are searched too;
            // an id already in the list can be added again, which only repeats a placeholder.
            if (idList.contains(app.getString("masterid"))) {
                idList.add(app.getString("id"));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Shown on open because getData returns an empty list until a search supplies quick-filter
        // values.
        this.getView().showTipNotification(ResManager.loadKDString("默认查询数据为空，请通过物理字段名/物理表名/字段名称进行搜索。", "PrivacyLabelEntiryFieldPlugin_3", BOS_PRIVACY_PLUGIN));

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in the inner provider so the list is built from metadata rather than from a table
        // query.
        args.setListDataProvider(new PrivacyLabelEntiryFieldData(this.getView()));
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Stored on the outer instance, where the inner provider reads it during the next data
        // load.
        fastFilterValues = args.getFastFilterValues();
    }

    /**
     * 禁用双击事件
     *
     * @param evt 双击
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // 禁用双击
        evt.setCancel(true);
    }


    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // 获取当前控件被选中的行
        ListSelectedRowCollection listSelectedRows = evt.getListSelectedRowCollection();
        // "listData" is the JSON map of row key to row JSON written by getData; without it, row
        // names are left unchanged.
        String listData = this.getView().getPageCache().get("listData");
        if (StringUtils.isNotBlank(listData)) {
            Map<String, String> allDataMap = SerializationUtils.fromJsonString(listData, Map.class);
            for (ListSelectedRow row : listSelectedRows) {
                // The primary key is the "entityNumber$fieldIdent" key that getData set as the row
                // id.
                String primaryKeyValue = row.getPrimaryKeyValue().toString();
                String rowDataStr = allDataMap.get(primaryKeyValue);
                if (StringUtils.isNotBlank(rowDataStr)) {
                    Map<String, Object> rowData = SerializationUtils.fromJsonString(rowDataStr, Map.class);
                    // Restores the display name, for example "Mobile(Employee)", from the cached
                    // row.
                    row.setName((String) rowData.get("name"));
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        //获取事件源
        Control control = (Control) evt.getSource();
        //获取事件源 Id.
        String key = control.getKey();
        //根据事件源 Id 做相应的处理
        switch (key) {
            case "btnok":
                returnData();
                break;
            case "btreturn":
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("privacy_cloud_select");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // Closes this view, opens the cloud-selection form modally in the parent, then
                // pushes the parent's pending actions to the client so the new form appears.
                this.getView().close();
                this.getView().getParentView().showForm(formShowParameter);
                this.getView().sendFormAction(this.getView().getParentView());
                break;
        }
    }

    /**
     * 返回选中的字段数据
     */
    private void returnData() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Nothing is returned and the view stays open when no rows are selected.
        if (CollectionUtils.isEmpty(selectedRows)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择字段。", "PrivacyLabelEntiryFieldPlugin_0", BOS_PRIVACY_PLUGIN));
        } else {
            List<Map<String, Object>> dataList = new ArrayList<>();
            String listData = this.getView().getPageCache().get("listData");
            if (StringUtils.isNotBlank(listData)) {
                // Selected rows whose key has no cache entry are skipped, so the returned list can
                // be shorter than the selection, or even empty.
                Map<String, String> allDataMap = SerializationUtils.fromJsonString(listData, Map.class);
                for (ListSelectedRow row : selectedRows) {
                    String primaryKeyValue = row.getPrimaryKeyValue().toString();
                    String rowDataStr = allDataMap.get(primaryKeyValue);
                    if (StringUtils.isNotBlank(rowDataStr)) {
                        Map<String, Object> rowData = SerializationUtils.fromJsonString(rowDataStr, Map.class);
                        dataList.add(rowData);
                    }
                }
            }
            // The parent receives a List of maps, one per row, holding the row's fields as
            // deserialized from JSON.
            this.getView().returnDataToParent(dataList);
            this.getView().close();
        }
    }


    /**
     * Inner class so that getData and the filter checks can read idList and fastFilterValues from
     * the enclosing plugin.
     */
    class PrivacyLabelEntiryFieldData extends ListDataProvider {

        private IFormView view;

        public IFormView getView() {
            return view;
        }

        public void setView(IFormView view) {
            this.view = view;
        }


        public PrivacyLabelEntiryFieldData(IFormView view) {
            this.view = view;
        }

        /**
         * Count written by the last getData call; 0 before any search or without search values.
         */
        public int getMaxCount() {
            String dataCount = PrivacyLabelEntiryFieldPlugin.this.getPageCache().get("dataCount");
            if (StringUtils.isNotBlank(dataCount)) {
                return Integer.parseInt(dataCount);
            }
            return 0;
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            //查询所有实体字段
            MainEntityType dt = EntityMetadataCache.getDataEntityType("privacy_label_entityfield");
            // Empty result typed by "privacy_label_entityfield"; every early return hands back
            // this empty collection.
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(dt, null);
            // No rows are counted until they are found below.
            PrivacyLabelEntiryFieldPlugin.this.getPageCache().put("dataCount", "0");
            // This also guards the placeholder trim below: with no ids, placeholders would be empty and
            // substring(0, -1) would throw.
            if (CollectionUtils.isEmpty(idList)) {
                return dynamicObjectCollection;
            }
            //搜索条件为空
            if (CollectionUtils.isEmpty(fastFilterValues)) {
                return dynamicObjectCollection;
            }
            // One placeholder per app id, for example three ids give "?,?,?," which the substring
            // trims to "?,?,?".
            StringBuilder placeholders = new StringBuilder();
            for (String id : idList) {
                placeholders.append("?,");
            }
            // Only entity designs of these five model types are read, limited to the selected
            // apps.
            String sql = String.format("select fid,fnumber,fbizappid,fmodeltype from t_meta_entitydesign tme where fmodeltype in ('BillFormModel','BaseFormModel','DynamicFormModel','ReportFormModel', 'MobileFormModel')\n" +
                    "and  fbizappid in (%s)", placeholders.substring(0, placeholders.length() - 1));
            Map<String, String> allDataMap = new HashMap<>(16);
            try (DataSet dataSet = DB.queryDataSet("PrivacyLabelEntiryFieldData.query",
                    DBRoute.meta, sql, idList.toArray())) {
                // Starts from the existing cache, so keys from earlier searches stay resolvable
                // for row clicks and returns after a new search.
                IPageCache pageCache = this.getView().getPageCache();
                String listData = pageCache.get("listData");
                if (StringUtils.isNotBlank(listData)) {
                    allDataMap = SerializationUtils.fromJsonString(pageCache.get("listData"), Map.class);
                }
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    String fid = row.getString("fid");
                    String entityNumber = row.getString("fnumber");
                    String appid = row.getString("fbizappid");
                    String modelType = row.getString("fmodeltype");

                    // Cloud and app are loaded for every design row, before rows lacking an id or
                    // number are skipped.
                    DynamicObject cloudObject = BizCloudServiceHelp.getBizCloudByAppID(appid);
                    DynamicObject appObject = BizAppServiceHelp.getBizAppByID(appid);
                    ILocaleString appName = appObject.getLocaleString("name");
                    ILocaleString cloudName = cloudObject.getLocaleString("name");
                    String cloudNumber = (String) cloudObject.get("id");
                    //entitynumber存在null值
                    if (StringUtils.isEmpty(fid) || StringUtils.isEmpty(entityNumber)) {
                        continue;
                    }
                    try {
                        // Any failure while reading one entity's metadata or fields is caught
                        // below, logged, and only that entity is skipped.
                        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
                        LocaleString entityName = entityMetadata.getName();
                        Map<String, String> fieldStrategyMap = PrivacyLabelFieldUtils.getFieldStrategyMap(entityNumber);
                        Set<String> filteredFields = PrivacyLabelFieldUtils.getFilteredFields(entityMetadata, fieldStrategyMap);
                        if (CollectionUtils.isEmpty(filteredFields)) {
                            continue;
                        }
                        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
                        // Only fields kept by the strategy and type checks become rows; a key
                        // missing from the runtime type is skipped.
                        Map<String, IDataEntityProperty> allFields = new HashMap<>(mainType.getAllFields());
                        for (String filteredField : filteredFields) {
                            IDataEntityProperty field = allFields.get(filteredField);
                            if (field == null) {
                                continue;
                            }
                            String tableName = field.getParent().getAlias();
                            // Builds the physical table name: alias "t_bd_person" with table group
                            // "a" gives "t_bd_person_a", with no group it gives "t_bd_person", and
                            // an empty alias stays empty.
                            String tableGroup = StringUtils.isEmpty(tableName) ? tableName : String.format("%s%s", tableName, StringUtils.isBlank(field.getTableGroup()) ? "" : "_" + field.getTableGroup());
                            String fieldName = field.getAlias();
                            // On mobile forms, a field without an alias falls back to its property
                            // name.
                            if ("MobileFormModel".equals(modelType) && StringUtils.isBlank(fieldName)){
                                fieldName = field.getName();
                            }
                            if (StringUtils.isNotEmpty(tableGroup)) {
                                // Locale.ENGLISH keeps lower-casing independent of the server
                                // locale.
                                tableGroup = tableGroup.toLowerCase(Locale.ENGLISH);
                            }
                            if (StringUtils.isNotEmpty(fieldName)) {
                                fieldName = fieldName.toLowerCase(Locale.ENGLISH);
                            }

                            DynamicObject dynamicObject = (DynamicObject) dt.createInstance();
                            dynamicObject.set("ffield_type", field.getPropertyType().getSimpleName());
                            dynamicObject.set("ftable_name", tableGroup);
                            dynamicObject.set("ffield_name", fieldName);
                            dynamicObject.set("ffield_desc", field.getDisplayName());
                            dynamicObject.set("ffield_ident", field.getName());

                            dynamicObject.set("fentity_name", entityName);
                            dynamicObject.set("fentity_number", entityNumber);
                            dynamicObject.set("fapp_name", appName);
                            dynamicObject.set("fapp_number", appid);
                            dynamicObject.set("fcloud_number", cloudNumber);
                            dynamicObject.set("fcloud_name", cloudName);
                            // Stored in the row so the caller gets the app's database route with
                            // the field.
                            dynamicObject.set("appRoute", getDBRouteById(appid));

                            dynamicObject.set("name", String.format("%s(%s)", field.getDisplayName().toString(), entityName));
                            // Entity number plus field ident makes the row id unique across
                            // entities and is the cache key read back by listRowClick and
                            // returnData.
                            String key = entityNumber + "$" + field.getName();
                            dynamicObject.set("id", key);

                            // A row enters both the visible list and the cache only when it
                            // matches every quick filter.
                            if (isEligibleRow(dynamicObject)) {
                                dynamicObjectCollection.add(dynamicObject);
                                allDataMap.put(key, SerializationUtils.toJsonString(dynamicObject));
                            }
                        }
                    } catch (Exception e1) {
                        log.warn("标签字段搜索存在问题", e1);
                    }
                }
            }

            // An empty map is not written, so any earlier cache stays in place.
            if (!CollectionUtils.isEmpty(allDataMap)) {
                this.getView().getPageCache().put("listData", SerializationUtils.toJsonString(allDataMap));
            }
            // Overwrites the "0" written at the start, and getMaxCount reads this value.
            PrivacyLabelEntiryFieldPlugin.this.getPageCache().put("dataCount", String.valueOf(dynamicObjectCollection.size()));
            this.getQueryResult().setCollection(dynamicObjectCollection);
            return dynamicObjectCollection;
        }

        /**
         * Filters are combined with AND: the first filter that does not match rejects the row.
         */
        private boolean isEligibleRow(DynamicObject dynamicObject) {
            if (CollectionUtils.isEmpty(fastFilterValues)) {
                return true;
            }
            boolean eligibleRow = false;
            for (Map<String, List<Object>> fastFilterValue : fastFilterValues) {
                List<Object> fieldNames = fastFilterValue.get("FieldName");
                List<Object> value = fastFilterValue.get("Value");
                eligibleRow = isEligibleRow(fieldNames, value, dynamicObject);
                if (!eligibleRow) return false;
            }
            return eligibleRow;
        }

        /**
         * Within one filter, the row matches if any named field contains any search value, so
         * filter {FieldName:[ffield_name, ftable_name], Value:[phone]} accepts a row whose table
         * name contains "phone". A filter without names or values lets the row pass.
         */
        private boolean isEligibleRow(List<Object> fieldNames, List<Object> value, DynamicObject dynamicObject) {
            if (fieldNames == null || value == null) {
                return true;
            }
            for (Object fieldName : fieldNames) {
                String field = dynamicObject.getString(fieldName.toString());
                for (Object searchValue : value) {
                    // The contains test is case-sensitive, so upper-case search text never matches
                    // the table and field names, which were lower-cased above.
                    if (field != null && field.contains(searchValue.toString())) {
                        return true;
                    }
                }
            }
            return false;
        }

        private Integer convertFieldType(String fieldType) {
            switch (fieldType) {
                case "Date":
                    return Types.DATE;
                case "BigDecimal":
                    return Types.DECIMAL;
                case "Integer":
                    return Types.INTEGER;
                case "String":
                    return Types.VARCHAR;
                case "ILocaleString":
                    return 1112;
                case "DynamicObject":
                    return Types.OTHER;
                case "Long":
                    return Types.BIGINT;
                default:
                    return Types.VARCHAR;
            }
        }

        /**
         * Returns "" when the app is not found in the "bos_devportal_bizapp" cache.
         */
        private String getDBRouteById(String appId) {
            DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "dbroute");
            return bizApp == null ? "" : bizApp.getString("dbroute");
        }
    }
}
