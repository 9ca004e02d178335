/*
 * Drives a form where a user picks entity fields. A tree of clouds, applications and forms is
 * built once when new data is created and kept as JSON in the page cache. Clicking a leaf form
 * fills the main entry grid with that form's eligible fields, and checking grid rows records them
 * in a selected-list control. The selection also lives in the page cache as JSON, keyed first by
 * entity number and then by item key, and each handler reads and rewrites it. Removing items from
 * the list unchecks the matching grid rows, the search box cycles focus through matching tree
 * nodes, and the OK button returns the selection map to the parent view.
 */
package kd.bos.privacy.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.F7SelectedList;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AddressField;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.CityField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.NameField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.UnitField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.mservice.svc.picture.IPictureField;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

public class PrivacyFieldSelectorPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener,
	RowClickEventListener, F7SelectedListRemoveListener {
    private static final String KEY_APP_TREE = "treeview";
    private static final String FORM_NODE = "formNode";
    private static final String ENTRYENTITY_MAIN = "entryentity_main";
    /**
     * Page-cache key for the JSON of the whole cloud/app/form tree, written by initAppTree; the
     * click, row-click and search handlers deserialize it instead of rebuilding the tree.
     */
    private static final String TREE_CACHE = "fieldselect_tree_cache";
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";
    /**
     * Serves both as the key of the selected-list control and as the page-cache key for the
     * selection JSON, a map from entity number to a map of item key to item data.
     */
    private static final String F7_SELECTED_LIST_AP = "f7selectedlistap";

    /**
     * The tree and grid listeners are attached only if those controls exist, while the selected
     * list is assumed present. The same object handles both single removal and remove-all on the
     * list, and RemoveClick tells them apart by the event parameter.
     */
    @Override
    public void initialize() {
	super.initialize();
	this.addClickListeners("btnok");
	TreeView treeView = getView().getControl(KEY_APP_TREE);
	if (null != treeView) {
	    treeView.addTreeNodeClickListener(this);
	}
	AbstractGrid grid = getView().getControl(ENTRYENTITY_MAIN);
	if (null != grid) {
	    grid.addRowClickListener(this);
	}
	F7SelectedList f7SelectedList = this.getView().getControl(F7_SELECTED_LIST_AP);
	f7SelectedList.addF7SelectedListRemoveListener(this);
	f7SelectedList.addF7SelectedListRemoveAllListener(this);
    }

    /**
     * Only the OK button is handled; any other control key is ignored.
     */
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
     * A null parameter is handled as clearing everything: the cached selection is dropped and
     * selectRows(-1) clears the grid's checked rows. Otherwise the parameter is the key of one
     * selected item.
     */
    @Override
    public void RemoveClick(F7SelectedListRemoveEvent event) {
	Object param = event.getParam();
	if (param == null) {
	    this.getPageCache().put(F7_SELECTED_LIST_AP, null);
	    EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY_MAIN);
	    entryGrid.selectRows(-1);
	} else {
	    removeF7SelectListRow(param);
	}
    }

    /**
     * Refuses to close while the cached selection is missing or the empty JSON object, and shows
     * an error instead. Otherwise the deserialized map of entity number to selected items goes to
     * the parent view before the view closes.
     */
    private void returnData() {

	String selStr = this.getPageCache().get(F7_SELECTED_LIST_AP);
	if (StringUtils.isEmpty(selStr) || selStr.equals("{}")) {
	    this.getView().showErrorNotification(ResManager.loadKDString("请选择字段!",
		    "PrivacyFieldSelectorPlugin_0", BOS_PRIVACY_PLUGIN));
	    return;
	}

	Map<String, Map<String, Object>> listValue = SerializationUtils.fromJsonString(selStr, Map.class);

	this.getView().returnDataToParent(listValue);
	this.getView().close();
    }

    /**
     * Receives the simple class name that showFields stored in the field_type column, for example
     * "BigDecimal" for a decimal property, which yields Types.DECIMAL.
     */
    private Integer convertFieldType(String fieldType) {
	// Date, BigDecimal, Integer, String and Long map to the java.sql.Types codes DATE, DECIMAL,
	// INTEGER, VARCHAR and BIGINT. Any other type name falls back to VARCHAR, the same as String.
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
	    return 1111;
	case "Long":
	    return Types.BIGINT;
	default:
	    return Types.VARCHAR;
	}
    }

    /**
     * Rebuilds the selection for the entity focused in the tree from the whole set of currently
     * selected grid rows, not just the clicked row, so unchecking a row drops it as well. The
     * entity number is the id of the tree's focus node, and nothing happens if the tree cache is
     * empty or no node is focused.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
	String treeStr = this.getPageCache().get(TREE_CACHE);
	TreeView treeView = this.getView().getControl(KEY_APP_TREE);
	Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
	if (StringUtils.isEmpty(treeStr) || treeStr.equals("{}") || focusNode == null) {
	    return;
	}
	String focusNodeId = focusNode.get("id").toString();
	TreeNode root = SerializationUtils.fromJsonString(treeStr, TreeNode.class);
	TreeNode entityNode = root.getTreeNode(focusNodeId);
	String entityNumber = entityNode.getId();

	String selStr = this.getPageCache().get(F7_SELECTED_LIST_AP);
	getModel().getDataEntity(true);
	AbstractGrid grid = this.getView().getControl(ENTRYENTITY_MAIN);
	int[] selRows = grid.getEntryState().getSelectedRows();
	// Maps item key to SelectItemInfo for each selected row, sized to the number of selected rows.
	Map<String, Object> selectedItems = new HashMap<>(selRows.length);
	for (int i : selRows) {
	    // Each grid row index is looked up in the model's entry collection, so grid rows and model
	    // rows must share indexes; showFields fills them in the same order.
	    DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY_MAIN);
	    DynamicObject dynamicObject = entryEntity.get(i);
	    String field_type = dynamicObject.getString("field_type");
	    String appNumber = dynamicObject.getString("app_number");
	    SelectItemInfo itemInfo = new SelectItemInfo();
	    itemInfo.setCloudName(dynamicObject.getString("cloud_name"));
	    itemInfo.setCloudNumber(dynamicObject.getString("cloud_number"));
	    itemInfo.setAppName(dynamicObject.getString("field_app"));
	    itemInfo.setAppNumber(appNumber);
	    itemInfo.setEntityName(dynamicObject.getString("field_entity"));
	    itemInfo.setEntityNumber(entityNumber);
	    itemInfo.setFieldName(dynamicObject.getString("field_name"));
	    itemInfo.setTableName(dynamicObject.getString("table_name"));
	    itemInfo.setFieldNumber(dynamicObject.getString("field_ident"));
	    itemInfo.setFieldDesc(dynamicObject.getString("field_desc"));
	    itemInfo.setFieldType(convertFieldType(field_type));
	    // The application's database route is loaded from the bizapp cache for each row; an app
	    // without a record gives an empty string.
	    itemInfo.setAppRoute(getDBRouteById(appNumber));
	    selectedItems.put(itemInfo.getKey(), itemInfo);
	}

	Map<String, Map<String, Object>> listValue = new HashMap<>(10);
	F7SelectedList f7SelectedList = this.getControl(F7_SELECTED_LIST_AP);
	// An existing selection is read back from its JSON, and the focused entity's old map is
	// emptied and replaced by selectedItems, while other entities' selections are kept. Example:
	// with entity A holding two fields and B one, checking a third row of A keeps B's entry and
	// makes A's map exactly the three checked rows.
	if (!StringUtils.isEmpty(selStr) && !selStr.equals("{}")) {
	    listValue = SerializationUtils.fromJsonString(selStr, Map.class);
	    Map<String, Object> subList = listValue.get(entityNumber);
	    if (subList != null) {
		subList.clear();
	    }
	}
	listValue.put(entityNumber, selectedItems);
	// The list receives the items of every entity, not only the focused one.
	f7SelectedList.addItems(buildF7Items(listValue));

	// The cache is the only record of the selection, so later removals, re-checking in showFields
	// and the OK button all depend on it being rewritten here.
	this.getPageCache().put(F7_SELECTED_LIST_AP, SerializationUtils.toJsonString(listValue));

	this.getView().updateView(F7_SELECTED_LIST_AP);
    }

    /**
     * Flattens the two-level map into value/text items whose value is the item key. Fresh entries
     * are SelectItemInfo objects and give their show key directly, while entries read back from
     * the cached JSON are plain maps, so their "showKey" entry is used; values of any other type
     * are skipped.
     */
    private List<ValueTextItem> buildF7Items(Map<String, Map<String, Object>> listValue) {
	List<ValueTextItem> result = new ArrayList<>();
	for (Map.Entry<String, Map<String, Object>> entry : listValue.entrySet()) {
	    for (Map.Entry<String, Object> subEntry : entry.getValue().entrySet()) {

		if (subEntry.getValue() instanceof SelectItemInfo) {
		    SelectItemInfo item = (SelectItemInfo) subEntry.getValue();
		    ValueTextItem vt = new ValueTextItem(subEntry.getKey(), item.getShowKey());
		    result.add(vt);
		} else if (subEntry.getValue() instanceof Map) {
		    Map<String, String> sub = (Map<String, String>) subEntry.getValue();
		    ValueTextItem vt = new ValueTextItem(subEntry.getKey(), sub.get("showKey"));
		    result.add(vt);
		}
	    }
	}
	return result;
    }

    /**
     * The tree is built once, when the form's data is created; later handlers work from the cached
     * JSON copy.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
	super.afterCreateNewData(e);
	initAppTree();
    }

    private void initAppTree() {
	TreeView treeView = this.getView().getControl(KEY_APP_TREE);
	TreeNode root = buildRootNode();
	treeView.addNode(root);
	treeView.setRootVisible(true);
	// This cached JSON is what treeNodeClick, entryRowClick and search read.
	this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
    }

    /**
     * Takes the cloud/app tree as the root, gives it a fixed id and the localized "all" text, then
     * hangs form nodes under it; a null tree from the service is returned unchanged.
     */
    private TreeNode buildRootNode() {
	TreeNode root = getCloudAndAppTree();
	if (root != null) {
	    root.setId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
	    root.setText(ResManager.loadKDString("全部", "PrivacyFieldSelectorPlugin_1", BOS_PRIVACY_PLUGIN));// 全部应用
	    root.setParentid("");
	    root.setIsOpened(true);
	    List<TreeNode> formNodes = getFormData();
	    buildNode(root, formNodes);
	}

	return root;
    }

    /**
     * Asks the dev-portal service for the subsystem tree at app level; the cast assumes the
     * service returns a TreeNode.
     */
    private TreeNode getCloudAndAppTree() {
	return (TreeNode) BizAppServiceHelp.getSubsysTree(null, null, null, "app", true, false, false);
    }

    /**
     * Collects nodes whose children list is null, keyed by id, and recurses through the others; a
     * node with an empty but non-null children list is not collected.
     */
    private void getLeafNodes(Map<String, TreeNode> map, TreeNode node) {
	if (node.getChildren() != null) {
	    for (TreeNode childNode : node.getChildren()) {
		getLeafNodes(map, childNode);
	    }
	} else {
	    map.put(node.getId(), node);
	}
    }

    /**
     * Attaches each form node under the leaf of the cloud/app tree whose id equals the form's
     * parent id, appending it after any existing children. Forms whose parent is not such a leaf
     * are dropped.
     */
    private TreeNode buildNode(TreeNode pnode, List<TreeNode> formNodes) {
	Map<String, TreeNode> leafNodeMap = new HashMap<>();
	getLeafNodes(leafNodeMap, pnode);

	for (int i = 0; i < formNodes.size(); i++) {
	    TreeNode cnode = formNodes.get(i);
	    String parentID = cnode.getParentid();
	    TreeNode parNode = leafNodeMap.get(parentID);
	    if (parNode != null) {
		int seq = 0;
		if (parNode.getChildren() != null) {
		    seq = parNode.getChildren().size();
		}
		parNode.addChild(seq, cnode);
	    }
	}
	// Two passes are needed. The first deletes app leaves that received no forms, but a cloud
	// whose apps all went is only seen as childless in the second pass, because each node's own
	// check runs before its children are pruned. Example: cloud C with apps A1 and A2 and no
	// forms: pass one removes A1 and A2, pass two removes C.
	removeChildlessNodes(pnode, null);
	removeChildlessNodes(pnode, null);

	return pnode;
    }

    /**
     * Iterates over a copy of the children because the recursive calls delete from the live list.
     * A childless node is removed only when it has a parent and its data is the string "cloud" or
     * "app" in any case; nodes with no data or other data are kept, as is the root.
     */
    private void removeChildlessNodes(TreeNode curNode, TreeNode parentNode) {
	if (curNode.getChildren() != null && !curNode.getChildren().isEmpty()) {
	    List<TreeNode> lstNodes = new ArrayList<>();
	    lstNodes.addAll(curNode.getChildren());

	    for (TreeNode childNode : lstNodes) {
		removeChildlessNodes(childNode, curNode);
	    }
	} else {
	    if (parentNode == null) {
		return;
	    }
	    Object type = curNode.getData();
	    if (type != null) {
		String stype = (String) type;
		if (stype.equalsIgnoreCase("cloud") || stype.equalsIgnoreCase("app")) {
		    parentNode.deleteChildNode(curNode.getId());
		}
	    }
	}
    }

    /**
     * Reads forms from the metadata database: non-template main entities of the base-form or
     * bill-form model, named in the current request language, minus those on the run-mode
     * blacklist and limited by the entity table's type. Each form becomes a node whose parent is
     * the master id when set, otherwise the business app id, so buildNode can match it to an app
     * leaf.
     */
    private List<TreeNode> getFormData() {

	String sql = "select t.FID, t.FBIZAPPID, tl.FNAME, tp.fmasterid from T_META_MAINENTITYINFO as t "
		+ "left join T_META_MAINENTITYINFO_L as tl on t.FID=tl.FID "
		+ "left join t_meta_bizapp as tp on t.fbizappid = tp.fid "
		+ "left join t_meta_entity as te on t.fid = te.fnumber "
		+ "where t.FISTEMPLATE = '0' and tl.FLOCALEID=? and (t.FMODELTYPE=? or t.FMODELTYPE=?)";
	String sqlStrEntityId = RunModeServiceHelper.getEntityNumFromBlacklist();
	if (StringUtils.isNotEmpty(sqlStrEntityId)) {
	    // The blacklist string is inserted into the SQL as an id list; when it is empty no
	    // exclusion is added.
	    sql += " and t.FID not in (" + sqlStrEntityId + ")";
	}

	sql += " and te.ftype = 20";

	SqlParameter[] sqlParams = new SqlParameter[3];
	// Parameter order matches the three placeholders: locale first, then the two model types.
	sqlParams[0] = new SqlParameter(Types.VARCHAR, RequestContext.get().getLang().name());
	sqlParams[1] = new SqlParameter(Types.VARCHAR, "BaseFormModel");
	sqlParams[2] = new SqlParameter(Types.VARCHAR, "BillFormModel");

	ResultSetHandler<List<TreeNode>> action = rs -> {
	    List<TreeNode> nodes = new ArrayList<>(10);
	    while (rs.next()) {
		String fid = rs.getString(1);
		// Rows without an FID are skipped, so no node gets a blank id.
		if (StringUtils.isBlank(fid)) {
		    continue;
		}

		TreeNode node = new TreeNode();
		node.setText(rs.getString(3));

		String fmasterid = rs.getString(4);
		if (StringUtils.isBlank(fmasterid)) {
		    node.setParentid(rs.getString(2));
		} else {
		    node.setParentid(fmasterid);
		}

		node.setId(fid);
		node.setType(FORM_NODE);
		nodes.add(node);
	    }
	    return nodes;
	};

	return DB.query(DBRoute.meta, sql, sqlParams, action);
    }

    /**
     * Fields are shown only for a leaf node that has a parent and a grandparent in the cached
     * tree, taken as entity, application and cloud. Clicking a node with children, or one whose
     * ancestors are missing, leaves the grid unchanged.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
	String cache = this.getPageCache().get(TREE_CACHE);

	if (StringUtils.isBlank(cache)) {
	    return;
	}
	TreeNode root = SerializationUtils.fromJsonString(cache, TreeNode.class);
	if (root == null) {
	    return;
	}
	TreeNode entityNode = root.getTreeNode(e.getNodeId().toString());
	if (entityNode == null) {
	    return;
	}
	TreeNode appNode = root.getTreeNode(entityNode.getParentid());
	if (appNode == null) {
	    return;
	}
	TreeNode cloudNode = root.getTreeNode(appNode.getParentid());
	if (cloudNode == null) {
	    return;
	}
	if (entityNode.getChildren() == null || entityNode.getChildren().size() <= 0) {
	    showFields(cloudNode.getId(), cloudNode.getText(), appNode.getId(), appNode.getText(), entityNode.getId(),
		    entityNode.getText());
	}

    }

    /**
     * Replaces the grid contents with one row per eligible field of the entity, then re-checks
     * rows whose fields are already in the cached selection. The grid is cleared first, so an
     * entity with no eligible fields leaves it empty.
     */
    private void showFields(String cloudNumber, String cloudName, String appNumber, String appName,
	    String entityNumber, String entityName) {

	this.getModel().deleteEntryData(ENTRYENTITY_MAIN);

	Set<String> filteredFields = getFilteredFields(entityNumber);
	if (CollectionUtils.isEmpty(filteredFields)) {
	    return;
	}

	MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
	AbstractGrid grid = this.getView().getControl(ENTRYENTITY_MAIN);

	// 已选字段加载复选框checkbox
	String selStr = this.getPageCache().get(F7_SELECTED_LIST_AP);
	// Once read from JSON the inner values are maps rather than SelectItemInfo, but only
	// containsKey is used below, so their type does not matter.
	Map<String, Map<String, SelectItemInfo>> listValue = null;
	if (!StringUtils.isEmpty(selStr) && !selStr.equals("{}")) {
	    listValue = SerializationUtils.fromJsonString(selStr, Map.class);
	}

	// Rows are created in bulk and filled between beginInit and endInit, then the grid is
	// refreshed once with updateView.
	getModel().beginInit();
	Map<String, IDataEntityProperty> allFields = new HashMap<>(mainType.getAllFields());

	getModel().batchCreateNewEntryRow(ENTRYENTITY_MAIN, filteredFields.size());

	List<Integer> checkList = new ArrayList<>();
	int rowIndex = 0;
	// Row order follows the iteration order of the HashSet from getFilteredFields, not the
	// metadata order; rowIndex tracks it so that checkList refers to the same rows.
	for (String filteredField : filteredFields) {
	    IDataEntityProperty field = allFields.get(filteredField);
	    this.getModel().setValue("field_type", field.getPropertyType().getSimpleName(), rowIndex);
	    this.getModel().setValue("table_name", field.getParent().getAlias(), rowIndex);
	    this.getModel().setValue("field_name", field.getAlias(), rowIndex);
	    this.getModel().setValue("field_desc", field.getDisplayName().toString(), rowIndex);
	    this.getModel().setValue("field_ident", field.getName(), rowIndex);
	    this.getModel().setValue("field_entity", entityName, rowIndex);
	    this.getModel().setValue("entity_number", entityNumber, rowIndex);
	    this.getModel().setValue("field_app", appName, rowIndex);
	    this.getModel().setValue("app_number", appNumber, rowIndex);
	    this.getModel().setValue("cloud_number", cloudNumber, rowIndex);
	    this.getModel().setValue("cloud_name", cloudName, rowIndex);
	    // Builds the key in cloud$app$entity$field form, for example C$A$E$phone;
	    // removeF7SelectListRow builds the same string from grid rows.
	    String key = cloudNumber + "$" + appNumber + "$" + entityNumber + "$" + field.getName();
	    if (listValue != null) {
		Map<String, SelectItemInfo> subList = listValue.get(entityNumber);
		if (subList != null && subList.containsKey(key)) {
		    checkList.add(rowIndex);
		}
	    }
	    rowIndex++;
	}
	getModel().endInit();
	this.getView().updateView(ENTRYENTITY_MAIN);

	// Checking happens after updateView so that the selection applies to the refreshed rows.
	selectEntryGridRows(checkList, grid);
    }

    /**
     * Steps through matching tree nodes one per search: a new or changed text recomputes up to 100
     * matches and restarts at the first, while repeating the same text focuses the next match and
     * wraps around. Example with matches [A, B]: the first search focuses A and stores index 1,
     * the second focuses B and stores 2, the third sees 2 equal to the size, resets to 0 and
     * focuses A.
     */
    @Override
    public void search(SearchEnterEvent evt) {
	super.search(evt);
	String searchText = evt.getText();
	String cache = this.getPageCache().get(TREE_CACHE);

	if (StringUtils.isBlank(cache)) {
	    return;
	}
	TreeNode rootNode = SerializationUtils.fromJsonString(cache, TreeNode.class);
	if (rootNode == null) {
	    return;
	}
	// 用户当前页面的缓存对象
	IPageCache pageCache = this.getView().getService(IPageCache.class);
	// 用户当前页面查询到的树控件节点的缓存key
	String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
	// 用户当前页面未集中查询时树控件节点缓存key
	String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
	// 用户当前页面的历史查询关键字的缓存key
	String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
	// 用户当前页面的查询树控件节点的索引的缓存key
	String searchIndexCacheKey = getView().getPageId() + "_searchIndex";
	// Read before the new text overwrites it, so the comparison below sees the previous search.
	String oldSearchText = pageCache.get(oldSearchTextCacheKey);

	// 匹配的节点
	List<TreeNode> treeNodes;
	pageCache.put(oldSearchTextCacheKey, searchText);
	String matchNodesCache = pageCache.get(matchNodesCacheKey);
	// The match list is also recomputed when none is cached, which covers the first search on this
	// page, when the old text is null.
	if ((oldSearchText != null && !oldSearchText.equals(searchText))
		|| StringUtils.isBlank(matchNodesCache)) {
	    treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
		    node -> loadChildNodes(node), 100);
	    pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
	    pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
	    pageCache.put(searchIndexCacheKey, String.valueOf(0));
	} else {
	    String searchNodesCache = pageCache.get(searchNodesCacheKey);
	    if (StringUtils.isBlank(searchNodesCache)) {
		treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
	    } else {
		treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
	    }
	}
	// An empty list, whether freshly computed or read from the cache, triggers one more
	// computation, resets the caches and index and shows a not-found tip.
	if (treeNodes.isEmpty()) {
	    treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
		    node -> loadChildNodes(node), 100);
	    pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
	    pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
	    pageCache.put(searchIndexCacheKey, String.valueOf(0));
	    this.getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。",
		    "PrivacyFieldSelectorPlugin_2", BOS_PRIVACY_PLUGIN));
	} else {
	    TreeView treeView = this.getView().getControl(KEY_APP_TREE);
	    // When no index is cached the first match is focused and 0 is stored, so the next repeat
	    // of the same text focuses the first match again.
	    if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
		int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
		if (indexCache == treeNodes.size()) {
		    indexCache = 0;
		}
		focusNode(treeView, rootNode, treeNodes.get(indexCache));
		indexCache++;
		pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
	    } else {
		focusNode(treeView, rootNode, treeNodes.get(0));
		pageCache.put(searchIndexCacheKey, String.valueOf(0));
	    }

	    pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
	}
    }

    /**
     * Expands the ancestors, shows the parent, moves focus to the node and raises a node click for
     * it on the tree control.
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
	expandParents(treeView, rootNode, treeNode);
	treeView.showNode(treeNode.getParentid());
	treeView.focusNode(treeNode);
	treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }

    /**
     * Recurses to the topmost ancestor first, so parents expand from the root downward. The node
     * itself is refreshed with updateNode only when its parent is the root, when its parent id is
     * not in the tree, or when it has no parent id.
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
	String parentid = node.getParentid();
	if (StringUtils.isNotBlank(parentid)) {
	    TreeNode p = rootNode.getTreeNode(parentid);
	    if (p != null) {
		expandParents(treeView, rootNode, p);
		treeView.expand(parentid);
		if (p == rootNode) {
		    treeView.updateNode(node);
		}
	    } else {
		treeView.updateNode(node);
	    }
	} else {
	    treeView.updateNode(node);
	}
    }

    /**
     * Handed to getTreeNodeListByText as the per-node loader during search; it does nothing here,
     * and subclasses can override it.
     */
    protected void loadChildNodes(TreeNode node) {
    }

    /**
     * Looks up the app record by id in the bos_devportal_bizapp cache, loading only the dbroute
     * property.
     */
    private String getDBRouteById(String appId) {
	DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp",
		"dbroute");
	return bizApp == null ? "" : bizApp.getString("dbroute");
    }

    /**
     * Returns keys, taken from the entity's runtime metadata, of items that are Field instances of
     * an allowed type. An entity number with no metadata id gives an empty set, which makes
     * showFields leave the grid empty.
     */
    private Set<String> getFilteredFields(String entityNumber) {
	Set<String> filteredFields = new HashSet<>(10);

	String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
	if (StringUtils.isBlank(entityId)) {
	    return filteredFields;
	}
	EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
	List<EntityItem<?>> items = entityMetadata.getItems();

	for (EntityItem<?> item : items) {
	    if (item instanceof Field && !isFilterFieldType(item)) {
		filteredFields.add(item.getKey());
	    }
	}

	return filteredFields;
    }

    /**
     * Returns true for the types to exclude, so true means filtered out. Some types are matched
     * with instanceof, which accepts subclasses, and others by exact class, so a subclass of, for
     * example, BasedataField is excluded while a subclass of TextField is kept.
     */
    private boolean isFilterFieldType(EntityItem<?> item) {

	if ((item instanceof TextField // 文本类
		|| item.getClass().equals(IntegerField.class) // 整数
		|| item.getClass().equals(DecimalField.class) // 小数
		|| item.getClass().equals(BigIntField.class) // 长整型
		|| item instanceof DateTimeField // 日期时间
		|| item instanceof TimeField // 时间
		|| item.getClass().equals(ComboField.class) // 下拉
		|| item instanceof IPictureField // 图片或者附件
		|| item.getClass().equals(BasedataField.class) // 基础资料
		|| item.getClass().equals(OrgField.class) // 组织
		|| item.getClass().equals(MaterielField.class) // 物料
		|| item.getClass().equals(CurrencyField.class) // 币别
		|| item.getClass().equals(CityField.class) // 城市
		|| item.getClass().equals(UnitField.class) // 计量单位
		|| item instanceof UserField // 用户
		|| item.getClass().equals(AddressField.class) // 地址
		|| item.getClass().equals(NameField.class) // 姓名
		|| item instanceof AmountField // 金额
		|| item.getClass().equals(QtyField.class) // 数量
		|| item.getClass().equals(EmailField.class) // 邮箱类型
		|| item.getClass().equals(TelephoneField.class))/* 电话类型 */) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Removes the item key from the first entity map that contains it and rewrites the cache; if
     * no map held it, neither the cache nor the grid is touched. Grid rows other than the removed
     * one then stay checked.
     */
    private void removeF7SelectListRow(Object param) {
	String selStr = this.getPageCache().get(F7_SELECTED_LIST_AP);
	if (StringUtils.isBlank(selStr) || selStr.equals("{}")) {
	    return;
	}
	boolean remove = false;
	Map<String, Map<String, Object>> listValue = SerializationUtils.fromJsonString(selStr, Map.class);
	for (Map<String, Object> value : listValue.values()) {
	    Object data = value.remove(param);
	    if (data != null) {
		remove = true;
		break;
	    }
	}
	if (!remove) {
	    return;
	}
	this.getPageCache().put(F7_SELECTED_LIST_AP, SerializationUtils.toJsonString(listValue));

	DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY_MAIN);
	EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY_MAIN);
	// Row keys are rebuilt in the cloud$app$entity$field form used by showFields.
	int[] selectRows = entryGrid.getSelectRows();
	List<Integer> newSelectRowsList = new ArrayList<>(10);
	for (int selectRow : selectRows) {
	    DynamicObject dynamicObject = entryEntity.get(selectRow);
	    String cloudNumber = dynamicObject.getString("cloud_number");
	    String appNumber = dynamicObject.getString("app_number");
	    String entityNumber = dynamicObject.getString("entity_number");
	    String fieldIdent = dynamicObject.getString("field_ident");
	    String key = cloudNumber + "$" + appNumber + "$" + entityNumber + "$" + fieldIdent;
	    // The prefix is the removed key up to its last "$", the cloud$app$entity part; for
	    // example, removing C$A$E$phone gives C$A$E. If a checked row does not share it, the grid
	    // shows another entity and its selection is left as it is.
	    if (!key.startsWith(param.toString().substring(0, param.toString().lastIndexOf("$")))) {
		return;
	    }
	    // Only the removed field's own row is dropped from the new selection.
	    if (key.equals(param)) {
		continue;
	    }
	    newSelectRowsList.add(selectRow);
	}
	// With no row left selected the grid selection is cleared, as removing the whole list does.
	if (newSelectRowsList.isEmpty()) {
	    entryGrid.selectRows(-1);
	}
	selectEntryGridRows(newSelectRowsList, entryGrid);
    }

    /**
     * Unboxes the row list into an int array for selectRows; an empty list leaves the grid
     * selection untouched, so callers clear it separately when needed.
     */
    private void selectEntryGridRows(List<Integer> newSelectRowsList, AbstractGrid grid) {
	if (newSelectRowsList.size() > 0) {
	    Integer[] boxedRows = new Integer[newSelectRowsList.size()];
	    int[] rowIndexes = new int[boxedRows.length];
	    newSelectRowsList.toArray(boxedRows);
	    for (int i = 0; i < boxedRows.length; i++) {
		rowIndexes[i] = boxedRows[i];
	    }
	    grid.selectRows(rowIndexes, 1);
	}
    }
}
