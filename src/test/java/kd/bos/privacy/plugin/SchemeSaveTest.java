/*
 * Runs savesplittask on privacy schemes, from the bill and from the list. It checks the order of
 * the save checks, the confirmations for algorithm changes and for columns shared with other
 * schemes, and the migration tasks and statuses the save writes. ENCRYPT and row build the SQL for
 * encrypt rows on one test table. Most scenarios reopen the bill after editing rows with SQL, so
 * each save sees the stored state.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** Saving a privacy scheme, its checks and confirmations, and the migration tasks it makes. */
public class SchemeSaveTest extends ShellTest {
    /**
     * The column order is fentryid, fseq, fid, so row must write its values in that order.
     */
    private static final String ENCRYPT = "sql insert into t_privacy_scheme_encrypt (fentryid, fseq, fid, fencrypt_field_ident, fencrypt_field_name,"
            + " fencrypt_table_name, fencrypt_algorithm, fencrypt_status, fencrypt_entity_number, fapp_route) values ";
    private static final String SCHEMES = "sql insert into t_perm_encryptionscheme (fid, number, name, enable) values (11, 'A1', 'AES one', '1'),"
            + " (12, 'A2', 'AES two', '1'), (13, 'OLD', 'Old', '1')";

    private static String row(int id, int scheme, String field, String algorithm, int status) {
        // The id fills both entry id and seq. The field name is f plus the ident, and table,
        // entity and route are fixed. row(101, 100, "phone", "11", 1) gives (101, 101, 100,
        // 'phone', 'fphone', 't_tst_save', '11', '1', 'tst_save', 'tst').
        return "(" + id + ", " + id + ", " + scheme + ", '" + field + "', 'f" + field + "', 't_tst_save', '" + algorithm + "', '" + status + "', 'tst_save', 'tst')";
    }

    @Test
    public void changedEncryptRowsBecomeMigrationTasks() throws Exception {
        // A task in status 4 blocks the first save. The second save is answered yes but fails
        // because algorithm 13 is disabled. Index 4 is the label field addr, appended after the
        // four stored rows. The last save turns phone 11 to 12, email NO to 11 and code 13 to NO,
        // and gives addr 11.
        run(load("{\"number\": \"tst_save\", \"kind\": \"bill\", \"table\": \"t_tst_save\", \"props\": [{\"name\": \"fphone\"}]}"),
            "sql create table t_tst_save (fid bigint primary key, fphone varchar(200))", SCHEMES,
            "sql insert into t_privacy_data_tag (fid, fnumber) values (10, 'L1')",
            "sql insert into t_privacy_data_tag_fields (fentryid, fid, fseq, ffield_ident, ffield_name, ffield_type, ftable_name, fentity_number,"
                + " fapp_route) values (51, 10, 1, 'addr', 'faddr', '12', 't_tst_save', 'tst_save', 'tst'), (52, 10, 2, 'note', 'fnote', '12', 't_tst_save', 'tst_save', 'tst')",
            "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid) values (100, 'S1', 10)",
            ENCRYPT + row(101, 100, "phone", "11", 1) + "," + row(102, 100, "email", "NO", 1) + "," + row(103, 100, "card", "12", 1) + "," + row(104, 100, "code", "13", 1),
            "sql insert into t_privacy_task (fid, ftask_type, ftask_status, fschemeid) values (1, '1', '4', 100)",
            "bill t_privacy_scheme_config 100", "op savesplittask", "sql update t_privacy_task set ftask_status = '3'",
            "sql update t_perm_encryptionscheme set enable = '0' where fid = 13", "rowvalue fencrypt_algorithm 3 NO", "op savesplittask", "answer yes",
            "sql update t_perm_encryptionscheme set enable = '1' where fid = 13", "rowvalue fencrypt_algorithm 0 12", "rowvalue fencrypt_algorithm 1 11",
            "rowvalue fencrypt_algorithm 4 11", "op savesplittask", "answer yes",
            "sql select fencrypt_field_name || ':' || fencrypt_algorithm || ':' || fencrypt_status as r from t_privacy_scheme_encrypt",
            "sql select ftask_type || ftask_status || ':' || ffield_name || ':' || foldencrypt_type || ':' || fpytable_name || ':' || fpkname as t"
                + " from t_privacy_task where fid > 1");
        // Changed rows end with status 0, while unchanged card keeps 1 and note, left at NO, gets
        // 1. The task types follow each change. Phone, 11 to 12, gives a type 3 task on the new
        // t_tst_save_py table keyed by fid. Email and addr, from nothing to 11, give type 1, and
        // code, 13 to NO, gives type 2.
        shows("error: 该方案下数据迁移任务还未完成,不能进行加密变更。", "error: 方案发布失败，encryption scheme 13 is disabled",
            "privacy table created: t_tst_save_py", "confirm: 加密算法已调整，任务ID：", "已产生，请前往", "{r=fcard:12:1}", "{r=fnote:NO:1}",
            "{r=fphone:12:0}", "{r=faddr:11:0}", "{t=30:fphone:11:t_tst_save_py:fid}", "{t=10:femail:11:", "{t=20:fcode:13:", "{t=10:faddr:11:");
        times(4, "ID：");
    }

    @Test
    public void saveChecksRunInOrderEachWithItsMessage() {
        // Each save hits the next check: label 10 is used by scheme 100, then a status 0 row opens
        // read only. Next, code and CODE on t_tst_save disagree (NO vs 13), and a row lacks a user
        // or a field. Then both policies are left default, rows 1 and 4 repeat user and role, and
        // Old is disabled. The zero-based rowvalue indexes match one-based row numbers in the
        // messages, so index 1 is row [2].
        run(SCHEMES, "sql update t_perm_encryptionscheme set enable = '0' where fid = 13", "sql insert into t_bos_user (fid, number) values (1, 'u1')",
            "sql insert into t_perm_role (fid, number) values (5, 'r1')", "sql insert into t_privacy_data_tag (fid, fnumber) values (10, 'L1'), (30, 'L3')",
            "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid) values (100, 'S1', 10), (300, 'S3', 30)",
            ENCRYPT + row(301, 300, "code", "NO", 1) + "," + row(302, 300, "CODE", "13", 1),
            "sql insert into t_privacy_desen_authority (fentryid, fid, fseq, authorityfieldident, authorityentitynumber, formpolicy, exportpolicy)"
                + " values (401, 300, 1, 'phone', 'e', 'PLAIN', ''), (402, 300, 2, '', 'e', 'PLAIN', ''), (403, 300, 3, 'mail', 'e', 'DESENSITIZE',"
                + " 'DESENSITIZE'), (404, 300, 4, 'phone', 'e', '', 'PLAIN')",
            "sql insert into t_privacy_desen_auth_user (fpkid, fid, fbasedataid) values (1, 402, 1), (2, 403, 1), (3, 404, 1)",
            "sql insert into t_privacy_desen_auth_role (fpkid, fid, fbasedataid) values (1, 401, 5), (2, 404, 5)",
            "bill t_privacy_scheme_config 300", "value fdatalabelid 10", "op savesplittask",
            "sql update t_privacy_scheme_encrypt set fencrypt_status = '0' where fentryid = 301", "bill t_privacy_scheme_config 300", "op savesplittask",
            "sql update t_privacy_scheme_encrypt set fencrypt_status = '1' where fentryid = 301", "bill t_privacy_scheme_config 300", "op savesplittask",
            "sql delete from t_privacy_scheme_encrypt where fentryid = 301", "bill t_privacy_scheme_config 300", "op savesplittask",
            "sql insert into t_privacy_desen_auth_user (fpkid, fid, fbasedataid) values (4, 401, 1)", "bill t_privacy_scheme_config 300", "op savesplittask",
            "rowvalue authorityfieldident 1 card", "op savesplittask", "rowvalue formpolicy 2 PLAIN", "op savesplittask",
            "rowvalue authorityentitynumber 3 other", "op savesplittask", "sql update t_perm_encryptionscheme set enable = '1' where fid = 13",
            "op savesplittask", "sql insert into t_privacy_global_control (fid, checkdesenperm) values (1, '1')", "op savesplittask");
        // With checkdesenperm set, the last save skips the permission confirmation and clears the
        // cache.
        shows("error: 该标签已被引用，不能重复配置。", "tip: 方案正在发布中，不允许编辑。\n> sql", "error: [CODE/]采用了相同的物理表存储，加密方案不一致",
            "error: 脱敏权限中第[1]行数据未指定授权用户", "error: 脱敏权限中第[2]行数据未指定脱敏字段", "控制策略每行至少有一项为非默认策略，第[3]行请修改。",
            "error: 脱敏权限中第[1]、[4]行的授权用户存在重复，请修改；脱敏权限中第[1]、[4]行的授权角色存在重复，请修改。", "error: 加密方案【Old】未启用，请检查。",
            "confirm: 为保证脱敏权限配置生效", "开关。 [OK]\n  success: savesplittask done\n> sql", "'1')\n> op savesplittask\n  PrivacyDataCenterManager.clearCache()\n  success: savesplittask done");
    }

    @Test
    public void confirmedSaveOverridesOtherSchemeAndReminds() {
        // Answering no writes no task. On the retry, yes is answered to the change, the override
        // of S2's phone on the same table, and the task notice. S2's row takes 12 but keeps status
        // 1, and one type 3 task records old algorithm 11.
        run(SCHEMES, "sql insert into t_bos_user (fid, number) values (1, 'u1')", "sql insert into t_privacy_data_tag (fid, fnumber) values (10, 'L1'), (20, 'L2')",
            "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid) values (100, 'S1', 10), (200, 'S2', 20)",
            ENCRYPT + row(101, 100, "phone", "11", 1) + "," + row(201, 200, "phone", "11", 1),
            "sql insert into t_privacy_desen_authority (fentryid, fid, authorityfieldident, formpolicy) values (401, 100, 'phone', 'PLAIN')",
            "sql insert into t_privacy_desen_auth_user (fpkid, fid, fbasedataid) values (1, 401, 1)",
            "bill t_privacy_scheme_config 100", "rowvalue fencrypt_algorithm 0 12", "op savesplittask", "answer no", "sql select count(1) c from t_privacy_task",
            "op savesplittask", "answer yes", "answer yes", "answer yes",
            "sql select fentryid || ':' || fencrypt_algorithm || ':' || fencrypt_status as r from t_privacy_scheme_encrypt", "sql select ftask_type || ':' || foldencrypt_type as t from t_privacy_task");
        shows("confirm: 加密算法变更，会触发业务数据进行数据迁移，确认修改吗？ [OKCancel]", "{c=0}",
            "confirm: [phone]与[S2/]的[phone/]采用了相同的物理表存储，但加密方案不一致，当前方加密算法将覆盖其他方案中的加密算法，确认继续吗？",
            "confirm: 加密算法已调整，任务ID：", "> answer yes\n  confirm: 为保证脱敏权限配置生效", "{r=101:12:0}", "{r=201:12:1}", "{t=3:11}");
    }

    @Test
    public void severalSchemesPublishedFromTheListEachAgainstItsOwnRows() {
        // Publishing four schemes at once changes no algorithm, so no task is written. Row 401
        // goes from status 0 to 1, and 200 and 300 keep different algorithms on phone. A later
        // unfinished task for 300 makes the second publish fail with the migration message.
        run(SCHEMES, "sql insert into t_privacy_scheme_config (fid, fscheme_code) values (100, 'S1'), (200, 'S2'), (300, 'S3'), (400, 'S4')",
            ENCRYPT + row(201, 200, "phone", "11", 1) + "," + row(301, 300, "phone", "12", 1) + "," + row(401, 400, "mail", "12", 0),
            "list t_privacy_scheme_config", "select 1,2,0,3", "op savesplittask", "sql select count(1) as tasks from t_privacy_task",
            "sql select fid || fencrypt_algorithm || fencrypt_status as r from t_privacy_scheme_encrypt order by fid",
            "sql insert into t_privacy_task (fid, ftask_type, ftask_status, fschemeid) values (1, '1', '4', 300)", "select 1,2", "op savesplittask");
        shows("{tasks=0}", "{r=200111}", "{r=300121}", "{r=400121}", "error: 该方案下数据迁移任务还未完成,不能进行加密变更。");
    }
}
