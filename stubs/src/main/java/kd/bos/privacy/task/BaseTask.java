/* Stand-in for the host platform (stubs/): not the host's code. A migration task (a row of t_privacy_task). */
package kd.bos.privacy.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public abstract class BaseTask {
    private Long taskId;
    private Integer taskType;
    private Integer taskStatus;
    private String tableName;
    private String pyTableName;
    private String fieldName;
    private String fieldIdent;
    private Integer fieldType;
    private String entityNumber;
    private String dbRouter;
    private String pkName;
    private Object pkValue;
    private Integer pkType;
    private String oldEncryptType;
    private String errorlogs;
    private String isLocale;
    private String isCommonLang;
    private String orderBy;
    private String orderByValue;
    private Integer version;
    private Date createDate;
    private Date startDate;
    private Date endDate;
    private boolean existLastUpdate;

    public BaseTask() { }
    /** Inserts the task rows of PrivacyTaskUtils.buildSqlParameter, whose parameters name their columns. */
    public static void batchSave(List<Object[]> rows) {
        for (Object[] r : rows) {
            List<String> cols = new ArrayList<>();
            for (Object p : r) cols.add(((kd.bos.dataentity.SqlParameter) p).getName().substring(1));
            DB.execute(DBRoute.of("sys"), "insert into t_privacy_task (" + String.join(",", cols) + ") values ("
                    + String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")", r);
        }
    }

    /** The value of the task's field converted by this kind of task. */
    protected abstract String convert(String value);

    /** Converts every non-empty value of the field in the task's table and writes it back; returns the count. */
    int run() {
        DBRoute route = DBRoute.of(dbRouter == null || dbRouter.isEmpty() ? "sys" : dbRouter);
        String pk = pkName == null || pkName.isEmpty() ? "fid" : pkName;
        List<Object[]> updates = DB.query(route, "select " + pk + ", " + fieldName + " from " + tableName, null, rs -> {
            List<Object[]> l = new ArrayList<>();
            while (rs.next()) {
                String v = rs.getString(2);
                if (v != null && !v.isEmpty()) l.add(new Object[] {v, rs.getObject(1)});
            }
            return l;
        });
        for (Object[] u : updates) u[0] = convert((String) u[0]);
        DB.executeBatch(route, "update " + tableName + " set " + fieldName + " = ? where " + pk + " = ?", updates);
        return updates.size();
    }

    /** The data of an encryption service answer; a refusal throws with its description. */
    protected static String data(JSONObject answer) {
        if (!answer.getBooleanValue("success")) throw new IllegalStateException(answer.getString("description"));
        return answer.getString("data");
    }

    public Long getTaskId() { return taskId; }
    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public Integer getTaskType() { return taskType; }
    public void setTaskType(Integer taskType) { this.taskType = taskType; }
    public Integer getTaskStatus() { return taskStatus; }
    public void setTaskStatus(Integer taskStatus) { this.taskStatus = taskStatus; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getPyTableName() { return pyTableName; }
    public void setPyTableName(String pyTableName) { this.pyTableName = pyTableName; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public void setFieldIdent(String fieldIdent) { this.fieldIdent = fieldIdent; }
    public void setFieldType(Integer fieldType) { this.fieldType = fieldType; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setDbRouter(String dbRouter) { this.dbRouter = dbRouter; }
    public void setPkName(String pkName) { this.pkName = pkName; }
    public void setPkValue(Object pkValue) { this.pkValue = pkValue; }
    public void setPkType(Integer pkType) { this.pkType = pkType; }
    public String getOldEncryptType() { return oldEncryptType; }
    public void setOldEncryptType(String oldEncryptType) { this.oldEncryptType = oldEncryptType; }
    public String getErrorlogs() { return errorlogs; }
    public void setErrorlogs(String errorlogs) { this.errorlogs = errorlogs; }
    public void setIsLocale(String isLocale) { this.isLocale = isLocale; }
    public void setIsCommonLang(String isCommonLang) { this.isCommonLang = isCommonLang; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
    public void setOrderByValue(String orderByValue) { this.orderByValue = orderByValue; }
    public void setVersion(Integer version) { this.version = version; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public void setExistLastUpdate(boolean existLastUpdate) { this.existLastUpdate = existLastUpdate; }
}
