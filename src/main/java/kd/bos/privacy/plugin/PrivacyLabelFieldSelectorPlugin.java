/*
 * Builds a field picker whose left tree runs from business clouds to apps to forms, and whose list
 * shows the fields of the form picked in the tree as in-memory rows. initializeTree builds the
 * tree, stores it in the tree model and saves a JSON copy in the page cache for the search. The
 * list provider reads the tree model's current node and builds rows from entity metadata. It keeps
 * every row in the "listData" page-cache map keyed by row id, which returnData later reads back
 * for the rows selected when btnok is clicked. Quick-filter values go from
 * filterContainerSearchClick into the fastFilterValues field, and the provider checks each row
 * against them.
 */
package kd.bos.privacy.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * TreeList 以业务云-应用-实体为层级的字段选择列表。
 */
public class PrivacyLabelFieldSelectorPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener, ListRowClickListener{

	/**
	 * Type set on every form node built in getFormData.
	 */
	private static final String FORM_NODE = "formNode";
	//树缓存KEY
	private static final String TREE_CACHE = "fieldselect_tree_cache";
	/**
	 * Resource project for the "nothing found" tip shown by the tree search.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	private static final String F7_SELECTED_LIST_AP = "f7selectedlistap";
	/**
	 * Key of the search control; search() runs the tree search only for this key.
	 */
	private static final String SEARCH_TREE="searchap";
	/**
	 * Key of the tree view control that holds the cloud, app and form nodes.
	 */
	private static final String KEY_APP_TREE = "treeview";
	//实体编号
	private static final String ENTITY_NUMBER="privacy_label_fieldselect";
	/**
	 *无代码业务云，不需要处理
	 */
	public static final String NOCODE_CLOUD_ID="2HGKCE94QELW";
	/**
	 * Forms whose bizappid equals this app id are excluded from the query in getFormData.
	 */
	public static final String NOCODE_SYS_APP_ID = "2HGKTA7HH43C";
	private static final Log log = LogFactory.getLog(PrivacyLabelFieldSelectorPlugin.class);
	/**
	 * 快速过滤条件列表：每项含字段名列表(FieldName)和查询值列表(Value)
	 */
	private List<Map<String, List<Object>>> fastFilterValues=null;

	/**
	 * Each method forwards its arguments unchanged to the static BizAppServiceHelp call, so tree
	 * building reaches the service only through this interface.
	 */
	private IBizAppServiceHelp bizAppServiceHelp = new IBizAppServiceHelp() {
		@Override
		public Object getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType, boolean isRuntime, boolean onlyVisible, boolean onlyDeployed) {
			return BizAppServiceHelp.getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime, onlyVisible, onlyDeployed);
		}

		@Override
		public DynamicObjectCollection getAllBizApps() {
			return BizAppServiceHelp.getAllBizApps();
		}
	};

	/**
	 * Forwards each call unchanged to the static BusinessDataServiceHelper; getFormData and
	 * getDBRouteById load data through it.
	 */
	private IBusinessDataServiceHelper businessDataServiceHelper = new IBusinessDataServiceHelper() {
		@Override
		public DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
			return BusinessDataServiceHelper.loadSingleFromCache(pk, entityName, selectProperties);
		}

		@Override
		public Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
			return BusinessDataServiceHelper.loadFromCache(entityName, selectProperties, filters);
		}

		@Override
		public DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
			return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
		}
	};

	/**
	 * Registers btnok so click() receives it; the node-click listener is added only when the tree
	 * control exists on the form.
	 */
	@Override
	public void initialize() {
		
        super.initialize();
        addClickListeners("btnok");
	    TreeView treeView = this.getView().getControl(KEY_APP_TREE);
	    if(null !=treeView){
	    	treeView.addTreeNodeClickListener(this);
	    }
	}
	
	
	
    /**
     * Fills the tree once, through initAppTree, when the tree is initialised.
     */
    public void initializeTree(EventObject e) {
        // 初始化业务云树
    	initAppTree();
    }

	/**
	 * Swaps the default provider for the in-memory one below; it gets the tree model so getData
	 * can find the selected node.
	 */
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		args.setListDataProvider(new PrivacyLabelFieldListDataProvider(this.getView(),this.getTreeModel()));
	}

	/**
	 * Only btnok is handled; clicks from any other registered control fall through and do nothing.
	 */
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch(key){
	        case "btnok":
	        	returnData();
	        	break;
        }
	}
	/**
	 * Cancels every row double-click event, so the selected rows reach the parent only through
	 * btnok.
	 */
	public void listRowDoubleClick(ListRowClickEvent evt) {
		evt.setCancel(true);
	}
	/**
	 * The filters are not sent to a query; the provider applies them in memory through
	 * isEligibleRow on the next getData.
	 */
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		fastFilterValues = args.getFastFilterValues();
		// 快速过滤时不回到根节点
		TreeListModel treeListModel = (TreeListModel) getTreeModel();
		treeListModel.setGobackToRoot(false);
	}

	/**
	 * Turns each selected primary key into the row map saved in "listData". Keys with no cached
	 * entry are skipped. If the cache is blank, an empty list is returned and the view still
	 * closes.
	 */
	private void returnData(){
		BillList billList=this.getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (CollectionUtils.isEmpty(selectedRows)) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择字段!", "PrivacyLabelFieldSelectorPlugin_0", "bos-privacy-plugin"));
		} else {
			List<Map<String, Object>> dataList = new ArrayList<>();
			String listData = getView().getPageCache().get("listData");
			if (StringUtils.isNotBlank(listData)) {
				// Each value in the map is itself a JSON string, so each selected row is parsed a
				// second time below.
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
			this.getView().returnDataToParent(dataList);
			this.getView().close();
		}
	}
	
	/**
	 * When buildRootNode yields null, the tree stays empty and nothing is cached, so
	 * searchTreeNode later returns at once.
	 */
	private void initAppTree(){
		TreeView treeView = this.getView().getControl(KEY_APP_TREE);
	    TreeNode root = this.buildRootNode();
	    if(root != null){
	        treeView.addNode(root);
	        treeView.setRootVisible(true);
	        this.getTreeModel().setRoot(root);
	        this.getTreeModel().setCurrentNodeId(root.getId());
	        //树缓存
	        this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
	    }

	}
	
	/**
	 * Order matters: apps are hung under the cloud leaves first, so when buildNode gathers the
	 * leaves again the apps are the leaves that forms attach to.
	 */
	private TreeNode buildRootNode(){
		//1、业务云
		TreeNode root = this.getCloudTree();
		if(root != null){
			// The root gets an empty parent id, which expandParents treats as the top of the
			// chain.
			root.setId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");//根节点固定ID
			root.setText(ResManager.loadKDString("全部", "PrivacyLabelFieldSelectorPlugin_1", "bos-privacy-plugin"));
			root.setParentid("");
			root.setIsOpened(true);
			//2、业务应用
			Map<String, String> appIdMap = this.getAppTree(root);
			//3、表单数据
			List<TreeNode> formNodes = this.getFormData();
			//树形结构
			buildNode(root, formNodes, appIdMap);
		}
		return root;
	}
	
	/**
	 * Asks for a runtime tree with "cloud" leaves, and does not limit it to visible or deployed
	 * items; the result is cast to TreeNode.
	 */
	private TreeNode getCloudTree(){
		return (TreeNode)bizAppServiceHelp.getSubsysTree(null,null,null, "cloud",true,false,false);
	}
	
	/**
	 * Returns a map from every app id to its masterid, including apps skipped as nodes, because
	 * buildNode needs it to re-home forms. Only apps with type "0" outside the no-code cloud
	 * become nodes. Each is placed under the leaf whose id equals the app's bizcloud, and an app
	 * with no such leaf is dropped.
	 */
	private Map<String, String> getAppTree(TreeNode treeRoot) {
		Map<String, TreeNode> leafNodeMap = new HashMap<>();
		getLeafNodes(leafNodeMap, treeRoot);

		DynamicObjectCollection allBizApps = bizAppServiceHelp.getAllBizApps();
		//业务应用id和masterid的map关系
		Map<String, String> appMap = new HashMap<>(allBizApps.size());
		for (DynamicObject app : allBizApps) {
			String id = app.getString("id");
			// Filled before the type check, so merged or non-type-0 apps can still be resolved to
			// their master.
			appMap.put(id, app.getString("masterid"));
			if(!"0".equals(app.getString("type"))){//只添加type为0的应用
				continue;
			}
			String bizCloudId = app.getString("bizcloud");
			if(NOCODE_CLOUD_ID.equals(bizCloudId)){
				continue;
			}
			// 每个应用创建一个节点
			TreeNode appNode = new TreeNode(bizCloudId, id, app.getString("name"), "app");
				
			TreeNode parNode = leafNodeMap.get(bizCloudId);
			if(parNode != null){
				// Appending at index children.size() keeps app nodes in the order getAllBizApps
				// returns them.
				int seq = 0;
 				if(parNode.getChildren() != null){
					seq = parNode.getChildren().size();
				}
				parNode.addChild(seq, appNode);
			}
		}
		return appMap;

	}
	
	/**
	 * Collects by id every node whose children list is null; a node with an empty but non-null
	 * list counts as inner. A repeated id keeps the last node found.
	 */
	private void getLeafNodes(Map<String, TreeNode> map, TreeNode node){
		if(node.getChildren() != null ){
			for(TreeNode childNode : node.getChildren()){
				getLeafNodes(map, childNode);
			}
		}else{
			map.put(node.getId(), node);
		}
	}
	
	/**
	 * Leaves are gathered before the forms are added, so forms hang only under existing cloud or
	 * app leaves. Example: a form with parent "A1" and no leaf "A1" is looked up as appIdMap A1 ->
	 * M1; if leaf M1 exists, the form moves there with parent id M1. Otherwise the form is
	 * dropped.
	 */
	private TreeNode buildNode(TreeNode pnode,List<TreeNode> formNodes, Map<String, String> appIdMap){
		Map<String, TreeNode> leafNodeMap = new HashMap<>();
		getLeafNodes(leafNodeMap, pnode);
		
		for(int i=0; i<formNodes.size(); i++){
			TreeNode cnode = formNodes.get(i);
			String parentID = cnode.getParentid();
			TreeNode parNode = leafNodeMap.get(parentID);
			if(parNode == null){
				//如果实体隶属的应用已发生过合并，则用master_id找相关的符合条件的应用
				String masterId = appIdMap.get(parentID);
				parNode = leafNodeMap.get(masterId);
				//层级关系也变化
				cnode.setParentid(masterId);
			}
			
			if(parNode != null){
				int seq = 0;
				if(parNode.getChildren() != null){
					seq = parNode.getChildren().size();
				}
				parNode.addChild(seq, cnode);
			}
		}
			
		//清除没有子节点的云和应用节点
		removeChildlessNodes(pnode, null);
		// A second pass is needed because the first visits a cloud before pruning its apps; a
		// cloud emptied only by that pruning is removed now.
		removeChildlessNodes(pnode, null);
		
		return pnode;
	}
	
	/**
	 * The root is never removed, and only nodes tagged "cloud" or "app" (any case) are. The
	 * children are copied before the loop because deleteChildNode changes the parent's list while
	 * it is being walked.
	 */
	private void removeChildlessNodes(TreeNode curNode, TreeNode parentNode){
		if(curNode.getChildren() == null || curNode.getChildren().isEmpty()){
			if(parentNode == null){//根节点不处理
				return;
			}
			Object type = curNode.getData();
			if (type != null) {
				// Cast assumes the node data is a String, as for the cloud and app tags used here.
				String stype = (String) type;
				if (stype.equalsIgnoreCase("cloud") || stype.equalsIgnoreCase("app")) {
					parentNode.deleteChildNode(curNode.getId());
				}
			}
		}else{
			List<TreeNode> lstNodes = new ArrayList<>();
			lstNodes.addAll(curNode.getChildren());  
			for(TreeNode childNode : lstNodes){
				removeChildlessNodes(childNode, curNode);
			}
		}
	}
	
	/**
	 * Loads metadata for five form model types and keeps rows with a non-blank number whose id
	 * equals basedatafield_id. The node id is the form number, which getData later passes as the
	 * entity number. The parent id is masterid when present, otherwise bizappid.
	 */
	private List<TreeNode> getFormData(){
		QFilter filter = new QFilter("modeltype","in", new String[] {"BaseFormModel","BillFormModel","DynamicFormModel","ReportFormModel","MobileFormModel"});
		//排除无代码系统应用下的表单
		filter.and(new QFilter("bizappid","!=",NOCODE_SYS_APP_ID));
		QFilter[] filters = new QFilter[] {filter};
		DynamicObject[] data = businessDataServiceHelper.load("bos_formmeta", "id,number,name,basedatafield,bizappid,masterid",filters);
		
		List<TreeNode> formNodes = new ArrayList<TreeNode>(10);
		for(DynamicObject formMeta : data){
			String number = formMeta.getString("number");
			if (!StringUtils.isBlank(number) && formMeta.getString("id").equals(formMeta.getString("basedatafield_id"))) {
				TreeNode node = new TreeNode();
				node.setText(formMeta.get("name").toString());
				String fmasterid = formMeta.getString("masterid");
				if(StringUtils.isBlank(fmasterid)){
					node.setParentid(formMeta.getString("bizappid"));
				}else{
					node.setParentid(fmasterid);
				}
				node.setId(number);
				node.setType(FORM_NODE);//节点类型：表单节点
				formNodes.add(node);
			}
		}
		return formNodes;
	}

	/**
     * 搜索节点
     */
	@Override
	public void search(SearchEnterEvent evt) {
		// The super call runs first; only the tree search box leads on to searchTreeNode.
		super.search(evt);
		Search search = (Search) evt.getSource();
		String key = search.getKey();
		String searchText = evt.getText();
		if (StringUtils.equals(SEARCH_TREE, key)) {
			searchTreeNode(searchText);
		}
	}

    /**
     * 自动展开搜索节点
     * @param searchText 搜索文本
     */
    private void searchTreeNode(String searchText) {
        String cache = getPageCache().get(TREE_CACHE);
        if(StringUtils.isBlank(cache)) {
            return;
        }
        TreeNode rootNode = SerializationUtils.fromJsonString(cache, TreeNode.class);
        if(rootNode == null) {
            return;
        }

        //搜索匹配的全部节点
        List<TreeNode> matchNodes;
        //搜索匹配过节点子节点的全部节点，每次搜索更新
        List<TreeNode> searchNodes;
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        //搜索匹配的节点（缓存key）
        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        //本次搜索文本对应匹配的全部节点（缓存key）
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        //上次的搜索文本（缓存key）
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        //搜索索引（缓存key）
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
        
        //获取上一次搜索文本
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        //设置本次搜索文本
        pageCache.put(oldSearchTextCacheKey, searchText);
        //获取本次搜索文本缓存的搜索对应的匹配节点
        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        
        // Cached matches are reused when the text is unchanged, or when no earlier text was
        // stored, as long as a match list exists; any new text forces a fresh search and resets
        // the index.
        if((oldSearchText == null || oldSearchText.equals(searchText)) && StringUtils.isNotBlank(matchNodesCache)) {
            //如果搜索文本相同，或上一次为null
            String searchNodesCache = pageCache.get(searchNodesCacheKey);
            if(StringUtils.isBlank(searchNodesCache)) {
                //如果没有搜索匹配子节点缓存，则以匹配节点为准
                searchNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                searchNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        } else {
            //搜索文本不同重新搜索
            matchNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, n->loadChildNodes(n), 100);
            //设置匹配搜索节点缓存,匹配本次搜索文本的全部节点
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(matchNodes));
            searchNodes = matchNodes;
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(searchNodes));
            //设置searchIndex
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        }
        //没搜索到，重新搜索
        if(searchNodes.isEmpty()) {
            //重新搜索一次，有可能子节点改变了
            matchNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, n->loadChildNodes(n), 100);
            //设置匹配搜索节点缓存
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(matchNodes));
            searchNodes = matchNodes;
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(searchNodes));
            //设置searchIndex
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
            getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "PrivacyLabelFieldSelectorPlugin_2", BOS_FORM_CORE));
        } else {
            //节点落焦
            TreeView treeView = this.getView().getControl(KEY_APP_TREE);
            // With no stored index, the first match is focused and 0 is saved, so the next Enter
            // focuses it again before moving on.
            if(StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                if(indexCache == searchNodes.size()) {
                    indexCache = 0;
                }
                focusNode(treeView, rootNode, searchNodes.get(indexCache));
                indexCache++;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                focusNode(treeView, rootNode, searchNodes.get(0));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            //更新searchNodes字段
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(searchNodes));
        }
    }
    
    /**
     * 每次搜索后选中节点
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        expandParents(treeView, rootNode, treeNode);
        //显示该节点
        treeView.showNode(treeNode.getParentid());
        //节点落焦
        treeView.focusNode(treeNode);
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }
    
    /**
     * 搜索后展开父节点
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        String parentid = node.getParentid();
        if(StringUtils.isNotBlank(parentid)) {
            TreeNode p = rootNode.getTreeNode(parentid);
            if(p != null) {
                //展开父节点
                expandParents(treeView, rootNode, p);
                treeView.expand(parentid);
                //父节点为根节点时更新当前节点
                if(p == rootNode) {
                    treeView.updateNode(node);
                }
            } else {
                treeView.updateNode(node);
            }
        } else {
            treeView.updateNode(node);
        }
    }

    // 子节点加载扩展点，默认不处理
    protected void loadChildNodes(TreeNode node){

    }
    /**
     * Builds list rows from entity metadata instead of reading a table, using the view and tree
     * model handed over in beforeCreateListDataProvider.
     */
    class PrivacyLabelFieldListDataProvider extends ListDataProvider{
		private IFormView view;
		private ITreeModel treeModel;

		public IFormView getView() {
			return view;
		}

		public void setView(IFormView view) {
			this.view = view;
		}

		public ITreeModel getTreeModel() {
			return treeModel;
		}

		public void setTreeModel(ITreeModel treeModel) {
			this.treeModel = treeModel;
		}

		public PrivacyLabelFieldListDataProvider(IFormView view,ITreeModel treeModel){
			this.view = view;
			this.treeModel = treeModel;
		}
		private IEntityMetadataCache entityMetadataCache = new IEntityMetadataCache() {
			@Override
			public MainEntityType getDataEntityType(String number) {
				return EntityMetadataCache.getDataEntityType(number);
			}
		};

		@Override
		public DynamicObjectCollection getData(int start, int limit) {

			// 查询实体构建虚拟单据
			MainEntityType dt = entityMetadataCache.getDataEntityType(ENTITY_NUMBER);
			DynamicObjectCollection collection = new DynamicObjectCollection(dt, null);
			// No rows are counted until they are found below.
			PrivacyLabelFieldSelectorPlugin.this.getPageCache().put("dataCount", "0");
			// Each early return below leaves dataCount at "0", so getMaxCount reports no rows for
			// that node.
			Object currNodeId = this.getTreeModel().getCurrentNodeId();
			if(currNodeId == null) {
				return collection;
			}

			// 获取根节点
			TreeNode root = this.getTreeModel().getRoot();
			if(root == null) {
				return collection;
			}
			//实体节点
			TreeNode entityNode = root.getTreeNode(currNodeId.toString());
			if(entityNode == null) {
				return collection;
			}
			//应用节点
			TreeNode appNode = root.getTreeNode(entityNode.getParentid());
			if(appNode == null) {
				return collection;
			}
			//业务云节点
			TreeNode cloudNode = root.getTreeNode(appNode.getParentid());
			if(cloudNode == null) {
				return collection;
			}
			//实体节点下没有子节点时，获取实体下的字段列表数据
			if(entityNode.getChildren() == null || entityNode.getChildren().size() <= 0){
				collection = getBillListData(dt, cloudNode.getId(),cloudNode.getText(), appNode.getId(), appNode.getText(),entityNode.getId(), entityNode.getText());
			}
			// The rows shown, after encrypted fields are skipped and fast filtering; getMaxCount
			// reports this number.
			PrivacyLabelFieldSelectorPlugin.this.getPageCache().put("dataCount", String.valueOf(collection.size()));
			// The same collection is stored in the query result as well as returned.
			this.getQueryResult().setCollection(collection);
			return collection;
		}


		/**
		 * Reads the count that getData saved in the outer plugin's page cache; a blank value
		 * counts as 0.
		 */
		public int getMaxCount() {
			String dataCount = PrivacyLabelFieldSelectorPlugin.this.getPageCache().get("dataCount");
			if(StringUtils.isNotBlank(dataCount)){
				return Integer.parseInt(dataCount);
			}
			return 0;
		}

		/**
		 * Arguments are node ids: cloud id, app id and form number. Rows are merged into the
		 * existing "listData" map, so entries from forms shown earlier stay and the cache grows
		 * with every form viewed on the page.
		 */
		private DynamicObjectCollection getBillListData(MainEntityType dt,String cloudNumber,String cloudNameStr, String appNumber,String appNameStr,String entityNumber,String entityNameStr){
			DynamicObjectCollection collection = new DynamicObjectCollection(dt, null);

			Map<String,String> fieldStrategyMap = PrivacyLabelFieldUtils.getFieldStrategyMap(entityNumber);
			// 获取需要展示的字段标识
			Set<String> filteredFields = PrivacyLabelFieldUtils.getFilteredFields(entityNumber,fieldStrategyMap);
			if (CollectionUtils.isEmpty(filteredFields)) {
				return collection;
			}

			// 获取实体元数据中字段数据
			MainEntityType mainType = entityMetadataCache.getDataEntityType(entityNumber);

			Map<String, IDataEntityProperty> allFields = new HashMap<String, IDataEntityProperty>(mainType.getAllFields());
			// 缓存行数据的Map
			Map<String,String> allDataMap = new HashMap<>(16);

			IPageCache pageCache = this.getView().getPageCache();
			String listData = pageCache.get("listData");
			if(StringUtils.isNotBlank(listData)){
				allDataMap =  SerializationUtils.fromJsonString(listData, Map.class);
			}
			LocaleString entityName = mainType.getDisplayName();

			//获取不到应用信息时，使用传入的名称
			AppInfo appInfo =null;
			// Any failure to read the app info is logged, and the name shown in the tree is used
			// instead.
			try{
				appInfo	= AppMetadataCache.getAppInfo(appNumber);
			}catch (Exception e){
				log.warn(e);
			}

			LocaleString appName;
			if(appInfo != null){
				appName = appInfo.getName();
			}else{
				appName = new LocaleString(appNameStr);
			}

			ILocaleString cloudName;
			// The cloud name is looked up by the cloud node id; when no record is found, the tree
			// text is used.
			DynamicObject cloudInfo = BizCloudServiceHelp.getBizCloudByID(cloudNumber);
			if(cloudInfo != null){
				cloudName = cloudInfo.getLocaleString("name");
			}else{
				cloudName = new LocaleString(cloudNameStr);
			}

			for (String filteredField : filteredFields) {
				IDataEntityProperty field = allFields.get(filteredField);
				DynamicObject dynamicObject = (DynamicObject)dt.createInstance();

				String tableName = field.getParent().getAlias();
				String fieldName = field.getAlias();
				String fieldIden = field.getName();
				LocaleString fieldDesc = field.getDisplayName();
				// Encrypted simple fields are skipped before a row is built, so they never reach
				// the list or the "listData" cache.
				if(field instanceof DynamicSimpleProperty && ((DynamicSimpleProperty)field).isEncrypt()){
					log.info(String.format(ResManager.loadKDString("字段%1$s(%2$s)已加密，不做展示。", "PrivacyLabelFieldSelectorPlugin_3", "bos-privacy-plugin"), fieldIden,fieldDesc));
					continue;
				}

				// Example: alias "T_ABC" with table group "g1" becomes "t_abc_g1", and with a
				// blank group "t_abc". An empty alias stays as it is. Locale.ENGLISH keeps the
				// lowercasing free of the default locale's case rules.
				String tableGroup = StringUtils.isEmpty(tableName) ? tableName : String.format("%s%s", tableName, StringUtils.isBlank(field.getTableGroup()) ? "" : "_"+field.getTableGroup());
				if (StringUtils.isNotEmpty(tableGroup)) {
					tableGroup=tableGroup.toLowerCase(Locale.ENGLISH);
				}

				if (StringUtils.isNotEmpty(fieldName)) {
					fieldName=fieldName.toLowerCase(Locale.ENGLISH);
				}
				dynamicObject.set("ffield_type", field.getPropertyType().getSimpleName());
				dynamicObject.set("ftable_name", tableGroup);
				dynamicObject.set("ffield_name", fieldName);
				dynamicObject.set("ffield_desc", fieldDesc);
				dynamicObject.set("ffield_ident",fieldIden);
				dynamicObject.set("fentity_name",entityName);
				dynamicObject.set("fentity_number",entityNumber);
				dynamicObject.set("fapp_name",appName);
				dynamicObject.set("fapp_number",appNumber);
				dynamicObject.set("fcloud_number",cloudNumber);
				dynamicObject.set("fcloud_name",cloudName);
				dynamicObject.set("appRoute",getDBRouteById(appNumber));
				// Display name in the form "description(entity name)".
				dynamicObject.set("name",String.format("%s(%s)",fieldDesc,entityName));
				//实体编号与字段标识组合，作为列表主键
				String key = entityNumber + "$" + fieldIden;
				dynamicObject.set("id", key);
				// 快速过滤条件判断，fastFilterValues为空时全部通过
				if(isEligibleRow(dynamicObject)){
					collection.add(dynamicObject);
					allDataMap.put(key,SerializationUtils.toJsonString(dynamicObject));
				}
			}
			// The cache is written only when the merged map has entries.
			if(!CollectionUtils.isEmpty(allDataMap)){
				getView().getPageCache().put("listData", SerializationUtils.toJsonString(allDataMap));
			}
			return collection;
		}

		/**
		 * 判断数据行是否满足全部快速过滤条件
		 */
		private boolean isEligibleRow(DynamicObject dynamicObject) {
			if (CollectionUtils.isEmpty(fastFilterValues)) {
				return true;
			}
			boolean eligibleRow = false;
			for (Map<String, List<Object>> fastFilterValue : fastFilterValues) {
				List<Object> fieldNames = fastFilterValue.get("FieldName");
				List<Object> values = fastFilterValue.get("Value");
				eligibleRow = isEligibleRow(fieldNames, values, dynamicObject);
				// 任一过滤条件不满足即过滤掉该行
				if (!eligibleRow) {
					return false;
				}
			}
			return eligibleRow;
		}

		/**
		 * 判断数据行是否满足单个过滤条件：任一字段包含任一查询值即满足
		 */
		private boolean isEligibleRow(List<Object> fieldNames, List<Object> values, DynamicObject dynamicObject) {
			// A condition missing FieldName or Value passes. Matching is a case-sensitive
			// substring test on the field's string value, and fields whose value is null are
			// skipped.
			if (fieldNames == null || values == null) {
				return true;
			}
			for (Object fieldName : fieldNames) {
				String fieldValue = dynamicObject.getString(fieldName.toString());
				if (fieldValue == null) {
					continue;
				}
				for (Object searchValue : values) {
					if (fieldValue.contains(searchValue.toString())) {
						return true;
					}
				}
			}
			return false;
		}

		protected MainEntityType getDataEntityType(String number) {
			return EntityMetadataCache.getDataEntityType(number);
		}
	}

	/**
	 * Wraps the static metadata cache lookup so the provider reaches it through an instance field.
	 */
	interface IEntityMetadataCache {
		MainEntityType getDataEntityType(String number);
	}

	/**
	 * Wraps the static business-data helper calls used in this plugin.
	 */
	interface IBusinessDataServiceHelper {
		DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties);

		Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters);

		DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters);
	}

	/**
	 * Wraps the static app-service calls used to build the cloud and app levels.
	 */
	interface IBizAppServiceHelp {
		Object getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType, boolean isRuntime, boolean onlyVisible, boolean onlyDeployed);
		DynamicObjectCollection getAllBizApps();
	}

	/**
	 * Reads the app's dbroute through the cached load; an unknown app id gives "".
	 */
	private String getDBRouteById(String appId){
		DynamicObject bizApp = businessDataServiceHelper.loadSingleFromCache(appId,"bos_devportal_bizapp","dbroute");
		return bizApp == null ? "" : bizApp.getString("dbroute");
	}

}
