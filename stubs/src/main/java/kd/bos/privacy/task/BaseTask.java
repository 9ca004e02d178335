/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;

import java.util.Date;
import java.util.List;

public abstract class BaseTask {
    public BaseTask() { }
    public static void batchSave(List<Object[]> p0) { /*STUB*/ }
    public String getEntityNumber() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getErrorlogs() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getFieldName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getPyTableName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getTableName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Long getTaskId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Integer getTaskStatus() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setCreateDate(Date p0) { /*STUB*/ }
    public void setDbRouter(String p0) { /*STUB*/ }
    public void setEntityNumber(String p0) { /*STUB*/ }
    public void setErrorlogs(String p0) { /*STUB*/ }
    public void setExistLastUpdate(boolean p0) { /*STUB*/ }
    public void setFieldIdent(String p0) { /*STUB*/ }
    public void setFieldName(String p0) { /*STUB*/ }
    public void setFieldType(Integer p0) { /*STUB*/ }
    public void setIsCommonLang(String p0) { /*STUB*/ }
    public void setIsLocale(String p0) { /*STUB*/ }
    public void setOldEncryptType(String p0) { /*STUB*/ }
    public void setOrderBy(String p0) { /*STUB*/ }
    public void setOrderByValue(String p0) { /*STUB*/ }
    public void setPkName(String p0) { /*STUB*/ }
    public void setPkType(Integer p0) { /*STUB*/ }
    public void setPkValue(Object p0) { /*STUB*/ }
    public void setPyTableName(String p0) { /*STUB*/ }
    public void setTableName(String p0) { /*STUB*/ }
    public void setTaskId(Long p0) { /*STUB*/ }
    public void setTaskStatus(Integer p0) { /*STUB*/ }
    public void setTaskType(Integer p0) { /*STUB*/ }
    public void setVersion(Integer p0) { /*STUB*/ }
}
