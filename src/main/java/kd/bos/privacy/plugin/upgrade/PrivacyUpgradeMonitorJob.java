/*
 * Scheduled task that checks the t_privacy_task records listed in its taskIds parameter and, if
 * any has status 4, sends the configured notifier a reminder on each non-blank channel. Channels
 * come from the comma-separated msgChannels parameter, and nothing is sent when no such record is
 * found.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class PrivacyUpgradeMonitorJob extends AbstractTask {
    private static final Log log = LogFactory.getLog(PrivacyUpgradeMonitorJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        List<String> msgChannels = new ArrayList<>(3);
        String channels = (String) map.get("msgChannels");
        // split always returns at least one element, so the length check always passes. An empty
        // setting yields a single empty channel; blank entries are skipped when the messages are
        // built.
        String[] channel = channels.split(",");
        if (channel.length > 0) {
            Collections.addAll(msgChannels, channel);
        }
        // Read through toString, so a numeric or string parameter both parse; a missing parameter
        // fails with a NullPointerException.
        Long notifierId = Long.parseLong(map.get("notifierId").toString());
        // taskIds is a JSON array of task primary keys, loaded in one call with the t_privacy_task
        // entity type.
        List<Object> taskIds = SerializationUtils.fromJsonStringToList((String) map.get("taskIds"), Object.class);
        DynamicObject[] taskObjs = BusinessDataServiceHelper.load(taskIds.toArray(), EntityMetadataCache.getDataEntityType("t_privacy_task"));
        // 是否有错误存在
        boolean error = false;
        // Stops at the first record with status 4, since one failed task is enough to send the
        // reminder.
        for (DynamicObject obj : taskObjs) {
            // 执行失败
            if ("4".equals(obj.getString("ftask_status"))) {
                error = true;
                break;
            }
        }
        if (error) {
            // 存在失败的子任务，发送消息提醒
            DynamicObject user = BusinessDataServiceHelper.loadSingle(notifierId, "bos_user", "name");
            // The greeting uses the user's name, or the numeric id when the bos_user record cannot
            // be loaded.
            String content = ResManager.loadKDString("%s 您好。\n" +
                    "        隐私方案执行的加解密任务处理失败了，为了避免影响用户的正常使用，请登录平台进入【系统服务云-安全管理-隐私管理-数据处理】模块进行处理，谢谢。", "PrivacyUpgradeMonitorJob_0", "bos-privacy-plugin", user == null ? notifierId : user.getString("name"));
            List<Long> receiverIds = new ArrayList<>(1);
            receiverIds.add(notifierId);
            // One message per non-blank channel, each with the same content, a single receiver,
            // and the sender taken from the current request context.
            List<MessageInfo> msgs = new ArrayList<>(msgChannels.size());
            for (String type : msgChannels) {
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
            // If every channel was blank, nothing is sent and only an info line is logged.
            if (!msgs.isEmpty()) {
                MessageCenterServiceHelper.batchSendMessages(msgs);
            } else {
                log.info("msgChannels is empty");
            }
        }
    }
}
