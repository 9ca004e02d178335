/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;

import java.sql.Timestamp;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.stub.Host;

/** Runs one task: status 2 (on this instance) while it works, then 3 (its scheme row published), or 4 with the error text in ferrorlogs. */
public class TaskExecute {
    private static final DBRoute SYS = DBRoute.of("sys");
    private final BaseTask task;

    public TaskExecute(BaseTask task) { this.task = task; }

    BaseTask getTask() { return task; }

    void run() {
        DB.execute(SYS, "update t_privacy_task set ftask_status = ?, finstanceid = ?, fstart_date = ? where fid = ?",
                new Object[] {"2", DLock.instanceId(), now(), task.getTaskId()});
        String error = null;
        try {
            int n = task.run();
            Host.record("task " + task.getTaskId() + " done: " + n + " values of " + task.getTableName() + "." + task.getFieldName());
        } catch (RuntimeException e) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            Host.record("task " + task.getTaskId() + " failed: " + error);
        }
        task.setTaskStatus(error == null ? 3 : 4);
        task.setErrorlogs(error);
        DB.execute(SYS, "update t_privacy_task set ftask_status = ?, fend_date = ?, ferrorlogs = ? where fid = ?",
                new Object[] {String.valueOf(task.getTaskStatus()), now(), error, task.getTaskId()});
        if (error == null) {
            // The scheme's row for this column is published once its task is done.
            DB.execute(SYS, "update t_privacy_scheme_encrypt set fencrypt_status = '1' where fid = (select fschemeid from t_privacy_task where fid = ?)"
                    + " and lower(fencrypt_table_name) = lower(?) and lower(fencrypt_field_name) = lower(?)",
                    new Object[] {task.getTaskId(), task.getTableName(), task.getFieldName()});
        }
    }

    private static Timestamp now() { return new Timestamp(System.currentTimeMillis()); }
}
