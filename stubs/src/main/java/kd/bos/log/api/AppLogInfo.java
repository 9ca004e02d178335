/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {
    public AppLogInfo() { /*STUB*/ }
    public void setBizAppID(String p0) { /*STUB*/ }
    public void setBizObjID(String p0) { /*STUB*/ }
    public void setClientIP(String p0) { /*STUB*/ }
    public void setClientType(String p0) { /*STUB*/ }
    public void setModifyContentTag(String p0) { /*STUB*/ }
    public void setOpDescription(String p0) { /*STUB*/ }
    public void setOpName(String p0) { /*STUB*/ }
    public void setOpTime(Date p0) { /*STUB*/ }
    public void setOrgID(Long p0) { /*STUB*/ }
    public void setUserID(Long p0) { /*STUB*/ }
}
