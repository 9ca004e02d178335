/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {
    private String bizAppID;
    private String bizObjID;
    private String clientIP;
    private String clientType;
    private String modifyContentTag;
    private String opDescription;
    private String opName;
    private Date opTime;
    private Long orgID;
    private Long userID;

    public String getBizAppID() { return bizAppID; }

    public void setBizAppID(String bizAppID) { this.bizAppID = bizAppID; }

    public String getBizObjID() { return bizObjID; }

    public void setBizObjID(String bizObjID) { this.bizObjID = bizObjID; }

    public String getClientIP() { return clientIP; }

    public void setClientIP(String clientIP) { this.clientIP = clientIP; }

    public String getClientType() { return clientType; }

    public void setClientType(String clientType) { this.clientType = clientType; }

    public String getModifyContentTag() { return modifyContentTag; }

    public void setModifyContentTag(String modifyContentTag) { this.modifyContentTag = modifyContentTag; }

    public String getOpDescription() { return opDescription; }

    public void setOpDescription(String opDescription) { this.opDescription = opDescription; }

    public String getOpName() { return opName; }

    public void setOpName(String opName) { this.opName = opName; }

    public Date getOpTime() { return opTime; }

    public void setOpTime(Date opTime) { this.opTime = opTime; }

    public Long getOrgID() { return orgID; }

    public void setOrgID(Long orgID) { this.orgID = orgID; }

    public Long getUserID() { return userID; }

    public void setUserID(Long userID) { this.userID = userID; }
}
