/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {
    private String content;
    private String nestAppid;
    private String notifyType;
    private Long senderId;
    private String source;
    private String tag;
    private String title;
    private String type;
    private List<Long> userIds;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getNestAppid() { return nestAppid; }

    public void setNestAppid(String nestAppid) { this.nestAppid = nestAppid; }

    public String getNotifyType() { return notifyType; }

    public void setNotifyType(String notifyType) { this.notifyType = notifyType; }

    public Long getSenderId() { return senderId; }

    public void setSenderId(Long senderId) { this.senderId = senderId; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public List<Long> getUserIds() { return userIds; }

    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
}
