/*
 * Checks and then starts a restart of a single privacy task. Before the transaction, the selection
 * must hold exactly one row, and the task loaded by that row's id through PrivacyDataTools must
 * have status 4; any other case cancels the operation with a localized message. After the
 * transaction, the task of the first selected row is loaded again, wrapped in a TaskExecute,
 * queued on WatchTask, and WatchTask is told to execute.
 */
package kd.bos.privacy.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.task.TaskExecute;
import kd.bos.privacy.task.WatchTask;
import kd.bos.privacy.utils.PrivacyDataTools;

public class PrivacyTaskRestartPlugin extends AbstractOperationServicePlugIn {

	private static final Log logger = LogFactory.getLog(PrivacyTaskRestartPlugin.class);
	private StringBuffer saveInfo = new StringBuffer();

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		DynamicObject[] entities = e.getDataEntities();
		BaseTask base = null;
		// An empty selection and a selection of two or more rows each cancel before any task is
		// loaded, so the lookup below only ever sees one id.
		if (entities.length <= 0) {
			e.setCancel(true);
			e.setCancelMessage(
					ResManager.loadKDString("请选择需要重启的任务。", "PrivacyTaskRestartPlugin_0", "bos-privacy-plugin"));
			return;
		}
		if (entities.length > 1) {
			e.setCancel(true);
			e.setCancelMessage(ResManager.loadKDString("只能重启一条任务。", "PrivacyTaskRestartPlugin_1", "bos-privacy-plugin"));
			return;
		}
		if (entities.length == 1) {
			try {
				base = PrivacyDataTools.getTaskByPrimaryKey((Long) entities[0].get("id"));
			} catch (Throwable ex) {
				logger.error("重启任务遇到问题,请检查!" + PrivacyDataTools.buildErrorInfo(ex));
				e.setCancel(true);
				e.setCancelMessage(ResManager.loadKDString("当前任务重启失败，请联系管理员处理。", "PrivacyTaskRestartPlugin_2",
						"bos-privacy-plugin"));
				return;
			}
			// Only status 4 passes. The cancel message calls these failed tasks, so a task in any
			// other status is refused.
			if (base.getTaskStatus() != 4) {
				e.setCancel(true);
				e.setCancelMessage(
						ResManager.loadKDString("仅支持重启失败的任务。", "PrivacyTaskRestartPlugin_3", "bos-privacy-plugin"));
				return;
			}
		}
		return;
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {

	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		List<ExtendedDataEntity> select = e.getSelectedRows();
		BaseTask base = null;
		if (select.size() <= 0) {
			return;
		}

		// The task is loaded again from the first selected row's id. If loading fails, the error
		// is only logged and the restart is skipped without any message to the user.
		try {
			base = PrivacyDataTools.getTaskByPrimaryKey((Long) select.get(0).getValue("id"));
		} catch (Throwable ex) {
			logger.error("重启任务遇到问题,请检查!" + PrivacyDataTools.buildErrorInfo(ex));
			return;
		}
		// The task is queued first and executeTask is called right after, so the queue already
		// holds it when processing starts.
		WatchTask.pushTask(new TaskExecute(base));
		WatchTask.executeTask();
	}
}
