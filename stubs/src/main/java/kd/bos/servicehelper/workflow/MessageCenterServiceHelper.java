/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.workflow;

import java.util.List;
import kd.bos.stub.Host;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static void batchSendMessages(List<MessageInfo> messages) {
        // Records each message only; the platform delivers them.
        for (MessageInfo m : messages) {
            Host.record("message: channel=" + m.getNotifyType() + " to=" + m.getUserIds() + " from=" + m.getSenderId()
                    + " title=" + m.getTitle() + " content=" + m.getContent());
        }
    }
}
