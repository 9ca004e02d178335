/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.plugin;


public class SelectItemInfo {
    public SelectItemInfo() { /*STUB*/ }
    public String getKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getShowKey() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setAppName(String p0) { /*STUB*/ }
    public void setAppNumber(String p0) { /*STUB*/ }
    public void setAppRoute(String p0) { /*STUB*/ }
    public void setCloudName(String p0) { /*STUB*/ }
    public void setCloudNumber(String p0) { /*STUB*/ }
    public void setEntityName(String p0) { /*STUB*/ }
    public void setEntityNumber(String p0) { /*STUB*/ }
    public void setFieldDesc(String p0) { /*STUB*/ }
    public void setFieldName(String p0) { /*STUB*/ }
    public void setFieldNumber(String p0) { /*STUB*/ }
    public void setFieldType(Integer p0) { /*STUB*/ }
    public void setTableName(String p0) { /*STUB*/ }
}
