/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.workflow;

import java.util.List;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public MessageCenterServiceHelper() { }
    public static void batchSendMessages(List<MessageInfo> p0) { /*STUB*/ }
}
