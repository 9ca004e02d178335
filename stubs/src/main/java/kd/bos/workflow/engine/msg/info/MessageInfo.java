/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {
    public MessageInfo() { /*STUB*/ }
    public void setContent(String p0) { /*STUB*/ }
    public void setNestAppid(String p0) { /*STUB*/ }
    public void setNotifyType(String p0) { /*STUB*/ }
    public void setSenderId(Long p0) { /*STUB*/ }
    public void setSource(String p0) { /*STUB*/ }
    public void setTag(String p0) { /*STUB*/ }
    public void setTitle(String p0) { /*STUB*/ }
    public void setType(String p0) { /*STUB*/ }
    public void setUserIds(List<Long> p0) { /*STUB*/ }
}
