/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.task.DecodeTask;
import kd.bos.privacy.task.EncodeTask;
import kd.bos.privacy.task.ExchangeTask;
import kd.bos.stub.Orm;

public class PrivacyDataTools {
    public static String buildErrorInfo(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /** The task stored under that id; throws when there is none or its type is not 1, 2 or 3. */
    public static BaseTask getTaskByPrimaryKey(Long id) {
        List<Map<String, Object>> rows = Orm.rows("select * from t_privacy_task where fid = ?", id);
        if (rows.isEmpty()) throw new IllegalArgumentException("no migration task " + id);
        return task(rows.get(0));
    }

    /** A task from a t_privacy_task row (keys in lower case). */
    static BaseTask task(Map<String, Object> row) {
        String type = String.valueOf(row.get("ftask_type")).trim();
        BaseTask t = "1".equals(type) ? new EncodeTask() : "2".equals(type) ? new DecodeTask() : "3".equals(type) ? new ExchangeTask() : null;
        if (t == null) throw new IllegalArgumentException("migration task " + row.get("fid") + " has the unknown type " + type);
        t.setTaskId((Long) row.get("fid"));
        t.setTaskType(Integer.valueOf(type));
        t.setTaskStatus(Integer.valueOf(String.valueOf(row.get("ftask_status")).trim()));
        t.setEntityNumber((String) row.get("fentity_number"));
        t.setTableName((String) row.get("ftable_name"));
        t.setPyTableName((String) row.get("fpytable_name"));
        t.setFieldName((String) row.get("ffield_name"));
        t.setFieldIdent((String) row.get("ffieldident"));
        t.setDbRouter((String) row.get("fdbrouter"));
        t.setPkName((String) row.get("fpkname"));
        t.setOldEncryptType((String) row.get("foldencrypt_type"));
        t.setErrorlogs((String) row.get("ferrorlogs"));
        return t;
    }
}
