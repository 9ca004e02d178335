/*
 * Exercises the migration task list against a one-entity bill, tst_cust, whose table holds two
 * phone rows. Each test plants tasks with task(...), opens the list, selects rows by list index,
 * triggers toolbar items or row operations, and then reads the task and data tables. The list
 * sorts by newest creation date first, so each index maps to a task id through the day passed to
 * task(...).
 */
package kd.bos.privacy.plugin;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dlock.DLock;

/** The migration task list, publish, restart, error log. */
public class TaskListTest extends ShellTest {
    /**
     * This is the column prefix for planted tasks. The values tuple is completed either by
     * task(...) or written out in full.
     */
    private static final String TASK = "sql insert into t_privacy_task (fid, ftask_type, ftask_status, ftable_name, finstanceid, fcreate_date, foldencrypt_type,"
            + " fentity_number, ffield_name, ffieldIdent, ffield_type, fpkname) values ";
    /**
     * Closes every tuple with entity tst_cust, field and ident fphone, field type 12 and key
     * column fid.
     */
    private static final String COLS = ", 'tst_cust', 'fphone', 'fphone', 12, 'fid')";
    private String input;

    @Before
    public void entity() throws Exception {
        input = String.join("\n", load("{\"number\": \"tst_cust\", \"kind\": \"bill\", \"table\": \"t_tst_cust\", \"props\": [{\"name\": \"fphone\"}]}"),
            "sql create table t_tst_cust (fid bigint primary key, fphone varchar(200))",
            "sql insert into t_tst_cust values (1, '138001'), (2, '138002')",
            "sql insert into t_perm_encryptionscheme (fid, number, enable) values (11, 'AES1', '1')");
    }

    /**
     * day is appended as a single digit after 2024-01-0, so it must lie between 1 and 9. A null
     * instance becomes SQL null; any other text is quoted.
     */
    private String task(int id, int type, int status, String table, String instance, int day, int scheme) {
        return TASK + "(" + id + ", '" + type + "', '" + status + "', '" + table + "', " + (instance == null ? "null" : "'" + instance + "'")
                + ", '2024-01-0" + day + " 10:00:00', '" + scheme + "'" + COLS;
    }

    @Test
    public void publishRunsNewAndFailedSelectedTasks() {
        // Sorted newest first, index 3 is task 1, index 1 is task 3 and index 2 is task 2.
        // Publishing task 1 is refused while task 4 runs with status 1. Task 3, already at status
        // 3, leaves nothing to run, and tasks 2 and 1 are then queued together. Task 5, type 2 and
        // now the newest, becomes index 0 for the last publish.
        run(input, task(1, 1, 0, "t_tst_cust", null, 1, 11), task(2, 1, 4, "t_nope", null, 2, 11), task(3, 1, 3, "t_tst_cust", null, 3, 11),
            task(4, 1, 1, "t_tst_cust", null, 4, 11), "sql update t_privacy_task set fschemeid = 7 where fid = 1",
            "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fencrypt_table_name, fencrypt_field_name, fencrypt_status) values (71, 7, 't_tst_cust', 'FPHONE', '0')",
            "list t_privacy_task", "select 3", "item btnpublish", "sql update t_privacy_task set ftask_status = '3' where fid = 4",
            "select 1", "item btnpublish", "select 2,3", "item btnpublish", "sql select fphone from t_tst_cust where fid = 1",
            "sql select fid, ftask_status, ferrorlogs from t_privacy_task where fid < 3", "sql select fencrypt_status from t_privacy_scheme_encrypt",
            task(5, 2, 0, "t_tst_cust", null, 5, 11), "list t_privacy_task", "select 0", "item btnpublish", "sql select fphone from t_tst_cust where fid = 1");
        // Task 1 ends at status 3 and moves scheme 7's encrypt row, whose field name is FPHONE, to
        // status 1. Task 2 fails on the missing t_nope table and stores that error.
        shows("error: 已有任务正在执行中", "tip: 没有可执行的数据。", "queued task 1\n  queued task 2\n", "success: 迁移任务已经启动。",
            "{fid=1, ftask_status=3, ferrorlogs=null}", "{fencrypt_status=1}", "{fid=2, ftask_status=4, ferrorlogs=Table \"T_NOPE\" not found", "{fphone=138001}");
        lacks("queued task 3", "queued task 4");
        // Of the two reads of row 1, exactly one returns the plain 138001.
        times(1, "{fphone=138001}");
    }

    @Test
    public void toolbarRestartsOneFailedTask() {
        // Index 0 is task 3 (type 9, failed), index 1 is task 2 (status 3) and index 2 is task 1
        // (failed, on t_later). Restart is refused with nothing selected, with two rows, with task
        // 3 and with task 2; task 1 is restarted after t_later is created.
        run(input, task(1, 1, 4, "t_later", null, 1, 11), task(2, 1, 3, "t_tst_cust", null, 2, 11), task(3, 9, 4, "t_tst_cust", null, 3, 11),
            "list t_privacy_task", "item btnchongqi", "select 0,1", "item btnchongqi", "select 0", "item btnchongqi", "select 1", "item btnchongqi",
            "sql create table t_later (fid bigint primary key, fphone varchar(200))", "select 2", "item btnchongqi",
            "sql select ftask_status from t_privacy_task where fid = 1");
        shows("error: 请选择“失败”任务进行重启。", "error: 只能选择一个失败的任务进行恢复。", "error: 重启任务遇到问题,数据需要修复。",
            "error: 请选择一个状态为失败的任务进行恢复。", "syncPrivacyXDBConfig(t_later, )", "task 1 done", "{ftask_status=3}");
    }

    @Test
    public void restartOperationCancelsUnlessOneFailedTask() {
        // Same index mapping as the toolbar test, except task 2 is new (status 0). Only task 1,
        // failed and type 1, is queued, and it processes both table rows.
        run(input, task(1, 1, 4, "t_tst_cust", null, 1, 11), task(2, 1, 0, "t_tst_cust", null, 2, 11), task(3, 9, 4, "t_tst_cust", null, 3, 11),
            "list t_privacy_task", "select 0,1", "op restart", "select 0", "op restart", "select 1", "op restart", "select 2", "op restart",
            "sql select ftask_status from t_privacy_task where fid = 1");
        shows("error: 只能重启一条任务。", "error: 当前任务重启失败，请联系管理员处理。", "error: 仅支持重启失败的任务。",
            "queued task 1\n  task 1 done: 2 values", "{ftask_status=3}");
    }

    @Test
    public void errorInfoOpensLogOfFailedTask() {
        // Written without task(...), so fcreate_date is null. The log form receives the stored
        // errorlogs along with the entity and field.
        run(input, TASK + "(1, '1', '4', 't_x', null, null, '11', 'tst_cust', 'fphone', 'fphone', 12, 'fid')",
            "sql update t_privacy_task set ferrorlogs = 'disk full' where fid = 1", "list t_privacy_task", "select 0", "op showerrorinfo", "show");
        shows("open privacy_error_log page=page2 params={errorlogs=disk full, entity_number=tst_cust, field_name=fphone}",
            "处理[tst_cust]单据的[fphone]字段时", "texterrorinfo = disk full");
    }

    @Test
    public void listNewestFirstWithOperationColumnOnFailedRows() {
        // Days 2, 3 and 1 give the order 2, 1, 3. Only failed task 1 gets the showerrorinfo and
        // restart operations.
        run(input, task(1, 1, 4, "t_tst_cust", null, 2, 11), task(2, 1, 3, "t_tst_cust", null, 3, 11), task(3, 1, 0, "t_tst_cust", null, 1, 11),
            "list t_privacy_task", "rows");
        shows("[0] {id=2, ftask_type=1, ftask_status=3", "listoperationcolumnap=[, ]}\n  [1] {id=1, ftask_type=1, ftask_status=4",
            "listoperationcolumnap=[showerrorinfo, restart]}\n  [2] {id=3");
    }

    @Test
    public void bindingResetsRunningTasksOfDeadInstances() {
        // Opening the list resets tasks at status 1 or 2 owned by another instance back to 0. This
        // instance's task, the failed task and the task with no instance keep their status.
        run(input, task(1, 1, 1, "t_tst_cust", "dead", 1, 11), task(2, 1, 2, "t_tst_cust", "dead", 2, 11),
            task(3, 1, 2, "t_tst_cust", DLock.instanceId(), 3, 11), task(4, 1, 4, "t_tst_cust", "dead", 4, 11),
            task(5, 1, 1, "t_tst_cust", null, 5, 11), "list t_privacy_task", "sql select fid, ftask_status from t_privacy_task order by fid");
        shows("{fid=1, ftask_status=0}", "{fid=2, ftask_status=0}", "{fid=3, ftask_status=2}", "{fid=4, ftask_status=4}", "{fid=5, ftask_status=1}");
    }
}
