/*
 * Scheduled task that runs under a distributed lock per tenant and account and builds a
 * TaskContainer with one SingleHandler for each privacy_data_tags_temp record of type 1, then runs
 * it. If building or running fails, the notifier named in the task parameters is sent a failure
 * message on each configured channel. If another run holds the lock, this run writes a skip record
 * to the operation log and stops.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * @Description: 隐私中心升级任务job
 */
public class PrivacyUpgradeJob extends AbstractTask {
    private static final Log log = LogFactory.getLog(PrivacyUpgradeJob.class);

    @Override
    public void execute(RequestContext rc, Map<String, Object> map) throws KDException {
        // 分布式锁判断
        String key = String.format("%s_%s_%s", rc.getTenantId(), rc.getAccountId(), "privacy_autoupgrade_job");
        // The lock description is this task's id; a run that fails to get the lock reads it back
        // as runningTaskId.
        DLock lock = DLock.create(key, String.valueOf(taskId));
        log.info("PrivacyUpgradeJob:  begin upgrade");
        if (lock.tryLock()) {
            // The parameter is converted through its string form, so 123 and "123" parse alike.
            Long notifierId = Long.parseLong(String.valueOf(map.get("notifierId")));
            String msgChannels = (String) map.get("msgChannels");
            try {
                QFilter[] filters = new QFilter[]{new QFilter("type", "=", "1")};
                // When no keys match the type 1 filter, no container is built and the job ends
                // without sending messages.
                List<Object> tagIds = QueryServiceHelper.queryPrimaryKeys("privacy_data_tags_temp", filters, "id", -1);
                if (!tagIds.isEmpty()) {
                    // 构建单实体任务容器
                    TaskContainer taskContainer = new TaskContainer(notifierId, msgChannels);
                    for (Object tagId : tagIds) {
                        // Each primary key is cast to Long, and every handler gets the same
                        // algorithm parameter.
                        SingleHandler singleHandler = new SingleHandler((Long) tagId, (String) map.get("algorithm"));
                        taskContainer.addAnalyzer(singleHandler);
                    }
                    taskContainer.run();
                }
            } catch (Exception e) {
                log.error(e);
                // 任务创建异常时发送消息给通知人
                DynamicObject user = BusinessDataServiceHelper.loadSingle(notifierId, "bos_user", "name");
                // Uses the numeric id when the bos_user record cannot be loaded, and includes the
                // request trace id as the error identifier.
                String content = ResManager.loadKDString("%1$s 您好。\n" +
                        "    隐私方案任务创建失败了，需要联系相关技术人员分析处理后，使用administrator账号登录后再次确认，谢谢。\n" +
                        "    错误标识：%2$s。", "PrivacyUpgradeJob_1", "bos-privacy-plugin", user == null ? notifierId : user.getString("name"), rc.getTraceId());
                // 发送消息通知
                List<Long> receiverIds = new ArrayList<>(1);
                receiverIds.add(notifierId);
                List<MessageInfo> msgs = new ArrayList<>(3);
                // msgChannels is comma-separated and blank entries are skipped, so "a,,b" yields
                // two messages.
                for (String type : msgChannels.split(",")) {
                    if (StringUtils.isBlank(type)) continue;
                    MessageInfo info = new MessageInfo();
                    info.setType("message");
                    info.setContent(content);
                    info.setUserIds(receiverIds);
                    info.setNestAppid("privacy");
                    info.setSource("privacy");
                    info.setSenderId(RequestContext.get().getCurrUserId());
                    info.setTitle(ResManager.loadKDString("隐私方案升级失败提醒", "PrivacyUpgradeMonitorJob_1", "bos-privacy-plugin"));
                    info.setTag(ResManager.loadKDString("隐私中心", "PrivacyUpgradeMonitorJob_2", "bos-privacy-plugin"));
                    info.setNotifyType(type);
                    msgs.add(info);
                }
                MessageCenterServiceHelper.batchSendMessages(msgs);
            } finally {
                // Released on both success and failure once the lock has been taken.
                lock.unlock();
            }
        } else {
            // The lock is held by another run, so its description gives the id of the run in
            // progress.
            DLockInfo lockInfo = DLock.getLockInfo(key);
            // 结束任务
            Map<String, Object> detail = new HashMap<>(3);
            detail.put("msg", ResManager.loadKDString("已有任务运行，当前任务跳过", "PrivacyUpgradeJob_0", "bos-privacy-implement"));
            detail.put("runningTaskId", lockInfo.getDesc());
            detail.put("currentTaskId", this.taskId);
            UpgradeUtils.addOpLog("t_privacy_scheme_config", "skiptask", this.taskId, SerializationUtils.toJsonString(detail));
            // Stops this task once the skip is recorded; no tag is processed.
            this.stop();
        }
    }
}
