/*
 * Drives two upgrade services through shell commands. Each test seeds privacy tables with "sql"
 * commands, runs one service with an "upgrade" command, then queries the tables and checks text
 * fragments with shows, lacks and times. The lower-case service is run in its before and after
 * phases, and the multi-language service only after. The expected fragments fix which tables a
 * service touches, in what order, and what stays unchanged after a failure.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** The upgrade services around the upgrade SQL. */
public class UpgradeServiceTest extends ShellTest {
    /**
     * The trailing space is needed because each call appends the phase and its arguments.
     */
    private static final String LOWER = "upgrade kd.bos.privacy.plugin.upgrade.PrivacyToLowerCaseServiceImpl ";
    private static final String MULLANG = "upgrade kd.bos.privacy.plugin.upgrade.PrivacyMulLangUpgradeServiceImpl after 1.0 1 sys x.sql";

    @Test
    public void lowerCasesPrivacyTablesBeforeAndClearsCacheAfter() {
        // Seeds six rows: t_biz_a twice (as T_BIZ_A and as t_biz_a), T_NONE with no table behind
        // it, t_biz_b whose _py table lacks ffield, t_biz_c written all in lower case, and t_biz_d
        // with no _py table. The last command runs before again after the scheme table is dropped,
        // so that it fails.
        run("sql insert into t_privacy_scheme_encrypt (fid, fencrypt_table_name, fencrypt_field_name, fapp_route) values"
                + " (1, 'T_BIZ_A', 'fphone', 'biz'), (1, 't_biz_a', 'FMAIL', 'BIZ'), (1, 't_biz_b', 'FName', 'biz'),"
                + " (1, 'T_NONE', 'fx', 'biz'), (1, 't_biz_c', 'fphone', 'biz'), (1, 't_biz_d', 'FX', 'biz')",
            "sql create table t_biz_a (fid int)", "sql create table t_biz_b (fid int)", "sql create table t_biz_c (fid int)",
            "sql create table t_biz_d (fid int)",
            "sql create table t_biz_a_py (ffield varchar(50))",
            "sql insert into t_biz_a_py values ('FPhone'), ('fmail')",
            "sql create table t_biz_c_py (ffield varchar(50))",
            "sql insert into t_biz_c_py values ('FPhone')",
            "sql create table t_biz_b_py (fother int)",
            LOWER + "before 1.0 1 sys x.sql",
            "sql select ffield from t_biz_a_py order by ffield",
            "sql select ffield from t_biz_c_py",
            LOWER + "after 1.0 1 sys x.sql",
            "sql drop table t_privacy_scheme_encrypt", LOWER + "before 1.0 1 sys x.sql");
        // Left unchanged, ORDER BY would list FPhone before fmail; after the before phase both
        // values are lower case and sort as fmail, fphone. The t_biz_b exception is followed by
        // its costtime line, so one failing table does not end the run.
        shows("success=true log=PrivacyToLowerCaseServiceImpl begin", "{ffield=fmail}\n  {ffield=fphone}", "{ffield=FPhone}",
            "tableName : t_biz_b, appRoute : biz, exception", "tableName : t_biz_b, appRoute : biz, costtime",
            "tableName : t_biz_d, appRoute : biz, costtime",
            "PrivacyDataCenterManager.clearCache()", "success=false", "error=调用堆栈：");
        // No t_biz_c line is expected, and its row is the only one already lower case in every
        // column, so FPhone stays in t_biz_c_py. T_NONE gets no line at all. t_biz_d runs without
        // an exception even though it has no _py table.
        lacks("tableName : t_none", "t_biz_d, appRoute : biz, exception", "tableName : t_biz_c", "{ffield=FPhone}\n  {ffield=fmail}");
        // The two t_biz_a rows differ only in case, yet the table is processed once.
        times(1, "tableName : t_biz_a, appRoute : biz, costtime");
    }

    @Test
    public void copiesTextColumnsIntoZhCnRows() {
        // 1001 tag entries stand against 1000 existing zh_CN rows, so the service must both update
        // the existing rows and add the one that is missing.
        run("sql insert into t_privacy_task (fid, fentityname, ffielddesc) values (7, 'Customer', 'Phone no')",
            "sql insert into t_privacy_blackfieldinfo (fentryid, fid, ffield_name) values (1, 1, 'Phone'), (2, 1, 'Mail')",
            "sql insert into t_privacy_blackfieldinfo_l (fpkid, fentryid, flocaleid, ffield_name) values ('A', 1, 'zh_CN', 'old'), ('B', 2, 'en_US', 'Mail-en')",
            "sql insert into t_privacy_data_tag_fields (fentryid, fid, fentity_name) select x, 1, 'E' || x from system_range(1, 1001)",
            "sql insert into t_privacy_data_tag_fields_l (fpkid, fentryid, flocaleid) select 'P' || x, x, 'zh_CN' from system_range(1, 1000)",
            MULLANG,
            "sql select fentryid || flocaleid || ffield_name || fpkid r from t_privacy_blackfieldinfo_l order by fentryid, flocaleid",
            "sql select fid || flocaleid || fentityname || ffielddesc r from t_privacy_task_l",
            "sql select count(*) n from t_privacy_data_tag_fields_l where flocaleid = 'zh_CN' and fentity_name = 'E' || fentryid");
        // Entry 1 keeps pkid A with its text replaced, and the en_US row is untouched. Entry 2
        // gains a zh_CN row; only a prefix of that row is matched, so its generated pkid goes
        // unchecked.
        shows("success=true", "repair data success T_PRIVACY_ENCRYPT_TPL", "{r=1zh_CNPhoneA}\n  {r=2en_USMail-enB}\n  {r=2zh_CNMail",
            "{r=7zh_CNCustomerPhone no}", "{n=1001}");
    }

    @Test
    public void failingTableRollsBackAndStopsTheRest() {
        // Shrinking ffield_name to four characters makes 'Phone' (five characters) too long, so
        // the blackfieldinfo copy fails.
        run("sql insert into t_privacy_task (fid, fentityname) values (7, 'Customer')",
            "sql insert into t_privacy_blackfieldinfo (fentryid, fid, ffield_name) values (1, 1, 'Phone'), (2, 1, 'Mail')",
            "sql insert into t_privacy_blackfieldinfo_l (fpkid, fentryid, flocaleid, ffield_name) values ('A', 1, 'zh_CN', 'old')",
            "sql alter table t_privacy_blackfieldinfo_l alter column ffield_name varchar(4)",
            "sql insert into t_privacy_data_field_tpl (fentryid, fid, fentity_name) values (3, 1, 'E')",
            MULLANG,
            "sql select fentryid || ffield_name r from t_privacy_blackfieldinfo_l",
            "sql select count(*) n from t_privacy_task_l",
            "sql select count(*) n from t_privacy_data_field_tpl_l");
        // The task table, handled before blackfieldinfo, keeps its new row. Blackfieldinfo still
        // holds only 'old', so 'Mail', which fits, was rolled back too. data_field_tpl, handled
        // after, gets no rows.
        shows("transaction rolled back", "failed: Value too long", "{r=1old}\n> sql select count(*) n from t_privacy_task_l\n  {n=1}\n",
            "t_privacy_data_field_tpl_l\n  {n=0}");
        // Once a table fails, no success line appears at all.
        lacks("success=");
    }
}
