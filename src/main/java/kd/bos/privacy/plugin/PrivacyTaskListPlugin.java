/*
 * Drives the privacy task list. Before each bind it resets tasks that are left on dead instances.
 * It shows the restart action only on failed rows, restarts a single failed task, gates and
 * reports the publish operation, and opens an error-log form for a task. Task rows live in
 * t_privacy_task on the sys route; getTaskByPrimaryKey reads one row and buildTask turns it into
 * an EncodeTask, DecodeTask or ExchangeTask by its type column. Restart and publish both hand
 * tasks to WatchTask, queueing them with pushTask and starting them with executeTask. Following
 * the checks and messages here, status 4 is treated as failed and statuses 1 and 2 as running.
 */
package kd.bos.privacy.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.task.DecodeTask;
import kd.bos.privacy.task.EncodeTask;
import kd.bos.privacy.task.ExchangeTask;
import kd.bos.privacy.task.TaskExecute;
import kd.bos.privacy.task.WatchTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.mservice.ShardingMetadataService;

/**
 * class description: 查询插件,处理页面的初始化,数据的刷新,失败任务的重启以及查看异常日志。
 * 
 */
public class PrivacyTaskListPlugin extends AbstractListPlugin implements BeforeBindDataListener {
    private static final Log logger = LogFactory.getLog(PrivacyTaskListPlugin.class);
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    /**
     * Listens for clicks on both toolbars so that beforeItemClick and itemClick receive btnpublish
     * and btnchongqi.
     */
    @Override
    public void registerListener(EventObject e) {
        // 引用部件标识
        this.addItemClickListeners("toolbarap", "advcontoolbarap");
        super.registerListener(e);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registering this plugin as the list's before-bind listener makes beforeBindData run
        // before rows are bound, so stale running tasks are reset before they are shown.
        final BillList billList = this.getControl("billlistap");
        // 添加数据绑定监听
        billList.addBeforeBindDataListener(this);
    }

    
    /**
     * Handles two operations after they run: showerrorinfo opens a modal log form for a task, and
     * btnpublish turns the operation result into a single tip or a success notice.
     */
    public void afterDoOperation(final AfterDoOperationEventArgs e) {

        if (e.getOperateKey().equals("showerrorinfo")) {
            final FormShowParameter showParameter = new FormShowParameter();
            // Only the first successful primary key is used, so with several rows selected just
            // one task's log is shown. A task that cannot be built, because of an unknown type or
            // a bad date, comes back null and nothing opens.
            BaseTask task = getTaskByPrimaryKey((Long) e.getOperationResult().getSuccessPkIds().get(0));
            if (task == null) {
                return;
            }
            showParameter.setFormId("privacy_error_log");
            // These three keys are the ones PrivacyTaskErrorInfoPlugin reads to fill its label and
            // text field.
            showParameter.setCustomParam("errorlogs", task.getErrorlogs());
            showParameter.setCustomParam("entity_number", task.getEntityNumber());
            showParameter.setCustomParam("field_name", task.getFieldName());
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        } else if (e.getOperateKey().equals("btnpublish")) {
            // The errors here include the one PrivacyTaskPublishPlugin adds when no task matches.
            // The default message is suppressed, and all messages are joined with no separator
            // into one tip.
            List<OperateErrorInfo> errorResult = e.getOperationResult().getAllErrorInfo();
            StringBuilder sb = new StringBuilder();
            if (errorResult.size() > 0) {
                e.getOperationResult().setShowMessage(false);
                for (OperateErrorInfo opInfo : errorResult) {
                    sb.append(opInfo.getMessage());
                }
                this.getView().showTipNotification(sb.toString());
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("迁移任务已经启动。", "PrivacyTaskListPlugin_0", BOS_PRIVACY_PLUGIN));
            }
        }
    }

    @Override
    public void packageData(final PackageDataEvent pkEvent) {

        if (pkEvent.getSource() instanceof ListOperationColumnDesc) {
            if ("listoperationcolumnap".equals(((ListOperationColumnDesc) pkEvent.getSource()).getKey())) {
                // Every item in the operation column is shown or hidden by the row's status, so
                // the restart link appears only on rows with status 4.
                List<OperationColItem> opItems = (List<OperationColItem>) pkEvent.getFormatValue();
                // 获取行数据的状态。
                String ftask_status = pkEvent.getRowData().getString("ftask_status");
                for (OperationColItem item : opItems) {
                    // 只有任务是'失败'状态时,才可以进行重启迁移任务的操作。
                    if (ftask_status.equals("4")) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        }

    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        if ("btnpublish".equals(evt.getItemKey())) {
            // Publishing is cancelled while any task in the table, from any scheme, has status 1
            // or 2, so a second run cannot be started from this button while one is in progress.
            QFilter filter = new QFilter("ftask_status", "in", new String[] { "1", "2" });
            boolean exists = QueryServiceHelper.exists("t_privacy_task", new QFilter[] { filter });
            if (exists) {
                // 存在已经发布任务,并且正在迁移,禁止发布任务
                getView().showErrorNotification(
                        ResManager.loadKDString("已有任务正在执行中，请等待任务执行完成后再操作。", "PrivacyTaskListPlugin_5", BOS_PRIVACY_PLUGIN));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        switch (evt.getItemKey()) {
            // 操作失败重新启动
            case "btnchongqi": {
                ListGridView grid = getView().getControl("gridview");
                ListSelectedRowCollection collection = ((IListView) getView()).getSelectedRows();
                // The selection count decides the path: more than one row or no row gives an
                // error, and exactly one row must load and have status 4 before it is restarted.
                if (collection.size() > 1) {
                    getView().showErrorNotification(
                            ResManager.loadKDString("只能选择一个失败的任务进行恢复。", "PrivacyTaskListPlugin_1", BOS_PRIVACY_PLUGIN));
                    return;
                }
                if (collection.size() == 1) {
                    BaseTask base = getTaskByPrimaryKey((Long) collection.get(0).getPrimaryKeyValue());
                    if (base == null) {
                        getView().showErrorNotification(
                                ResManager.loadKDString("重启任务遇到问题,数据需要修复。", "PrivacyTaskListPlugin_2", BOS_PRIVACY_PLUGIN));
                        return;
                    }
                    if (base.getTaskStatus() != 4) {
                        getView().showErrorNotification(ResManager.loadKDString("请选择一个状态为失败的任务进行恢复。", "PrivacyTaskListPlugin_3", BOS_PRIVACY_PLUGIN));
                        return;
                    } else {
                        // The task is queued, then the sharding privacy config for its table and
                        // py table is synchronized, and only then does executeTask start the
                        // queued tasks.
                        WatchTask.pushTask(new TaskExecute(base));
                        
                        ShardingMetadataService.getInstance().syncPrivacyXDBConfig(base.getTableName(), base.getPyTableName());
                        
                        WatchTask.executeTask();
                    }
                } else if (collection.size() <= 0) {
                    getView().showErrorNotification(ResManager.loadKDString("请选择“失败”任务进行重启。", "PrivacyTaskListPlugin_4", BOS_PRIVACY_PLUGIN));
                    return;
                }
            }
            break;
        }
        // super.itemClick runs for every other item and after a successful restart, but not after
        // the early returns on selection or status errors.
        super.itemClick(evt);
    }

    /**
     * Renders the throwable's stack trace, including any cause chain, into a string so it can go
     * into one log line.
     */
    public String buildErrorInfo(Throwable e) {

        StringWriter sw = new StringWriter();

        PrintWriter pw = new PrintWriter(sw, true);

        e.printStackTrace(pw);

        return sw.getBuffer().toString();

    }

    /**
     * Loads every task of a scheme whose status is 0, 1, 2 or 4 and keys it by the task id as a
     * string, for example id 1001 becomes "1001". A ParseException from buildTask is passed to the
     * caller.
     */
    private Map<String, BaseTask> queryMigrateTask(Long schemeId) throws ParseException {
        Map<String, BaseTask> result = new HashMap<String, BaseTask>();
        BaseTask baseTask = null;
        String sql = "select ftask_type,ftable_name,fentity_number,fdbrouter,fpytable_name,fstart_date,fislocale,fend_date,fcreate_date,fversion,ftask_status,ffield_name,ffield_type,forderby,fpkname,fpkvalue,forderby_value,foldencrypt_type,fpktype,ffieldIdent,fid from t_privacy_task where fschemeid=? and ftask_status in ('0','1','2','4')";
            SqlParameter[] sqlParas = new SqlParameter[1];
            sqlParas[0] = new SqlParameter(":fschemeid", Types.BIGINT, schemeId);
            // Try-with-resources closes the DataSet even when buildTask throws partway through the
            // rows.
            try (DataSet ds = DB.queryDataSet("PrivacyTaskSplitPlugin.checkTask", DBRoute.of("sys"), sql,
                    sqlParas)) {
                if (ds != null) {
                    while (ds.hasNext()) {
                        Row row = ds.next();
                        baseTask = this.buildTask(row);
                        result.put(baseTask.getTaskId() + "", baseTask);
                    }
                }
            }
        return result;
    }

    /**
     * Maps ftask_type 1, 2 and 3 to EncodeTask, DecodeTask and ExchangeTask; any other value
     * returns null with no fields set. Nullable text columns become empty strings, and
     * fiscommonlang defaults to "FALSE". ffield_type, ftask_status and ffieldIdent are read
     * without null checks, so those columns must hold values.
     */
    private BaseTask buildTask(Row row) throws ParseException {
        BaseTask baseTask = null;
        // 任务信息
        Integer taskType = Integer.parseInt(row.get("ftask_type").toString());
        switch (taskType) {
            case 1:
                baseTask = new EncodeTask();
                baseTask.setTaskType(1);
                break;
            case 2:
                baseTask = new DecodeTask();
                baseTask.setTaskType(2);
                break;
            case 3:
                baseTask = new ExchangeTask();
                baseTask.setTaskType(3);
                break;
            default:
                break;
        }
        if (baseTask != null) {
            // 任务信息
            baseTask.setErrorlogs(row.getString("ferrorlogs"));
            baseTask.setOldEncryptType(row.get("foldencrypt_type") == null ? "" : row.get("foldencrypt_type").toString());
            baseTask.setPkName(row.get("fpkname") == null ? "" : row.get("fpkname").toString());
            baseTask.setEntityNumber(row.get("fentity_number") == null ? "" : row.get("fentity_number").toString());
            baseTask.setOrderBy(row.get("forderby") == null ? "" : row.get("forderby").toString());
            baseTask.setDbRouter(row.get("fdbrouter") == null ? "" : row.get("fdbrouter").toString());
            baseTask.setFieldName(row.get("ffield_name") == null ? "" : row.get("ffield_name").toString());
            baseTask.setTableName(row.get("ftable_name") == null ? "" : row.get("ftable_name").toString());
            baseTask.setFieldType(Integer.parseInt(row.get("ffield_type").toString()));
            baseTask.setPyTableName(row.get("fpytable_name") == null ? "" : row.get("fpytable_name").toString());
            baseTask.setTaskId((Long) row.get("fid"));
            baseTask.setFieldIdent(row.get("ffieldIdent").toString());
            // This status is overwritten below by the stored ftask_status, which is the value the
            // task ends up with.
            baseTask.setTaskStatus(1);
            baseTask.setIsLocale(row.get("fislocale") == null ? "" : row.get("fislocale").toString());
            baseTask.setIsCommonLang(row.get("fiscommonlang") == null ? "FALSE" : row.get("fiscommonlang").toString());
            baseTask.setPkValue(row.get("fpkvalue"));
            baseTask.setPkType(row.getInteger("fpktype"));
            baseTask.setOrderByValue(row.get("forderby_value") == null ? "" : row.get("forderby_value").toString());
            baseTask.setVersion(row.getInteger("fversion"));
            baseTask.setTaskStatus(Integer.parseInt(row.get("ftask_status").toString()));
            // Runs after setEntityNumber and setTableName because it looks up the entity type by
            // number and matches on table name.
            buildExistLastUpdateDate(baseTask);
            // Each date is parsed from the column's string form with millisecond precision. A null
            // column leaves the date null, and a string in another layout throws ParseException to
            // the caller.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (row.get("fstart_date") == null) {
                baseTask.setStartDate(null);
            } else {
                baseTask.setStartDate(simpleDateFormat.parse(row.get("fstart_date").toString()));
            }
            if (row.get("fend_date") == null) {
                baseTask.setEndDate(null);
            } else {
                baseTask.setEndDate(simpleDateFormat.parse(row.get("fend_date").toString()));
            }
            if (row.get("fcreate_date") == null) {
                baseTask.setCreateDate(null);
            } else {
                baseTask.setCreateDate(simpleDateFormat.parse(row.get("fcreate_date").toString()));
            }
        }
        return baseTask;
    }
    
    /**
     * Walks every entity of the task's main entity type and sets the flag at the first one whose
     * alias equals the task table name, ignoring case, and that has a modify-time property. When
     * nothing matches, the flag is not touched.
     */
    private void buildExistLastUpdateDate(BaseTask task) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(task.getEntityNumber());
        for(IDataEntityType entryType : entityType.getAllEntities().values()){
            if(StringUtils.equalsIgnoreCase(entryType.getAlias(), task.getTableName()) && entryType.getModifyTimeProperty() != null) {
                task.setExistLastUpdate(true);
                break;
            }
        }
    }

    /**
     * 根据主键ID查询任务信息
     */
    private BaseTask getTaskByPrimaryKey(Long id) {
        BaseTask baseTask = null;
        // Unlike queryMigrateTask, this select also reads ferrorlogs and fiscommonlang, which
        // buildTask copies onto the task. Only the first row is used. A parse failure is logged
        // and returns null, the same result as a missing row or an unknown type.
        String sql = "select ftask_type,ftable_name,fentity_number,fdbrouter,fpytable_name,fstart_date,fislocale,fend_date,fcreate_date,fversion,ftask_status,ffield_name,ffield_type,forderby,fpkname,fpkvalue,forderby_value,foldencrypt_type,ferrorlogs,fpktype,fiscommonlang,ffieldIdent,fid from t_privacy_task where fid = ?";
        SqlParameter[] sqlParas = new SqlParameter[1];
        sqlParas[0] = new SqlParameter(":fid", Types.BIGINT, id);
        try (DataSet ds = DB.queryDataSet("getTaskByPrimaryKey", DBRoute.of("sys"), sql,
                sqlParas)) {
            if (ds != null) {
                if (ds.hasNext()) {
                    Row row = ds.next();
                    try {
                        baseTask = this.buildTask(row);
                    } catch (ParseException e) {
                        logger.error("getTaskByPrimaryKey:error info :" + this.buildErrorInfo(e));
                        return null;
                    }
                }
            }
        }
        return baseTask;
    }

    // 数据列表
    public void setFilter(SetFilterEvent e) {
        // 任务创建时间降序
        e.setOrderBy("fcreate_date DESC,fstart_date DESC,id desc");
    }

    @Override
    public void beforeBindData(final BeforeBindDataEvent evt) {
        // Finds tasks in status 1 or 2 that carry an instance id and groups them by instance. For
        // each instance that DLock reports as not alive, it resets those tasks to status 0, so
        // they no longer block publishing and can be picked up again by the publish operation,
        // which accepts status 0.
        final QFilter filter = new QFilter("ftask_status", "in", new String[] { "1", "2" }).and(new QFilter("instanceid", "<>", ""));
        final DynamicObjectCollection data = QueryServiceHelper.query("t_privacy_task",
            "id, instanceid, ftask_status", new QFilter[] { filter });
        final Map<String, DynamicObjectCollection> tasksByInstanceId = new HashMap<>(data.size());
        for (DynamicObject row : data) {
            final String instanceId = row.getString("instanceid");
            // Blank ids are skipped here as well, because the query filter only excludes the empty
            // string.
            if (StringUtils.isNotBlank(instanceId)) {
                DynamicObjectCollection collection = tasksByInstanceId.get(instanceId);
                if (collection == null) {
                    collection = new DynamicObjectCollection();
                    tasksByInstanceId.put(instanceId, collection);
                }
                collection.add(row);
            }
        }
        final DynamicObjectCollection changeTask = new DynamicObjectCollection();
        for (final Map.Entry<String, DynamicObjectCollection> entry : tasksByInstanceId.entrySet()) {
            final String instanceId = entry.getKey();
            // Liveness is checked once per instance, not once per task.
            if (!DLock.isInstanceAlive(instanceId)) {
                changeTask.addAll(entry.getValue());
            }
        }
        if (changeTask.size() > 0) {
            // The WHERE clause repeats the status and instance id read above, so a row that
            // changed in the meantime is left as it is. Example: tasks A and B run on instance X
            // and task C on Y; X is dead and Y alive, so A and B are reset to 0 and C is
            // untouched. If A had moved to 4 before the update, only B changes.
            final String updSql = "UPDATE t_privacy_task SET ftask_status = ? WHERE fid = ?  AND ftask_status = ? AND finstanceid = ?";
            final List<Object[]> sqlParams = new ArrayList<>(changeTask.size());
            for (final DynamicObject dynamicObject : changeTask) {
                final SqlParameter params[] = new SqlParameter[4];
                params[0] = new SqlParameter(":ftask_status", Types.VARCHAR, 0);
                params[1] = new SqlParameter(":fid", Types.BIGINT, dynamicObject.get("id"));
                params[2] = new SqlParameter(":ftask_status", Types.VARCHAR, dynamicObject.getString("ftask_status"));
                params[3] = new SqlParameter(":finstanceid", Types.VARCHAR, dynamicObject.getString("instanceid"));
                sqlParams.add(params);
            }
            // A single batch call updates all the stale rows.
            DB.executeBatch(DBRoute.of("sys"), updSql, sqlParams);
        }
    }

}
