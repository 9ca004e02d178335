/*
 * Publishes or restarts privacy tasks inside the operation transaction. It collects the selected
 * primary keys and loads the matching tasks whose status is 4, plus status 0 when the operation
 * key is btnpublish. When nothing matches, it adds an error entry to the operation result, which
 * PrivacyTaskListPlugin then shows as a tip instead of the success notice. Otherwise it updates
 * the task statuses through PrivacyTaskUtils, queues every task on WatchTask, and calls
 * executeTask once for the whole batch.
 */
package kd.bos.privacy.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.task.TaskExecute;
import kd.bos.privacy.task.WatchTask;
import kd.bos.privacy.utils.PrivacyTaskUtils;

/**
 * class description: 发布任务插件,启动任务
 */
public class PrivacyTaskPublishPlugin extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(PrivacyTaskPublishPlugin.class);
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        final DynamicObject[] entities = e.getDataEntities();
        final String operationKey = e.getOperationKey();
        if (entities.length <= 0) {
            return;
        }
        // The capacity of 10 is only an initial size; every selected id is added.
        final List<Long> idList = new ArrayList<>(10);
        for (final DynamicObject dataEntity : entities) {
            idList.add((Long) dataEntity.getPkValue());
        }
        final List<String> taskStatus = new ArrayList<>(2);
        taskStatus.add(String.valueOf(4));
        if (StringUtils.equals("btnpublish", operationKey)) {
            taskStatus.add(String.valueOf(0));
        }
        final List<BaseTask> allTaskData = PrivacyTaskUtils.getAllTaskDataByTaskId(idList, taskStatus);

        if (CollectionUtils.isEmpty(allTaskData)) {
            final String message = ResManager.loadKDString("没有可执行的数据。", "PrivacyTaskPublishPlugin_0", BOS_PRIVACY_PLUGIN);
            final OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setLevel(ErrorLevel.Error);
            errorInfo.setMessage(message);
            getOperationResult().getAllErrorInfo().add(errorInfo);
            return;
        }
        // The status update uses the ids of the loaded tasks, not all selected ids, so selected
        // rows filtered out by status are left unchanged.
        final List<Long> taskIdList = allTaskData.stream().map(BaseTask::getTaskId).collect(Collectors.toList());
        PrivacyTaskUtils.updatePrivacyTaskStatus(taskIdList);
        for (final BaseTask baseTask : allTaskData) {
            WatchTask.pushTask(new TaskExecute(baseTask));
        }
        WatchTask.executeTask();
    }
}
