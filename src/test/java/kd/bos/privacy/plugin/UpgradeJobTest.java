/*
 * Runs the scheduled privacy upgrade job and its monitor job through the shell against planted
 * data: a customer entity with a table and one row, an order entity without a table, an existing
 * label and scheme, and label and scheme templates. The upgrade job turns the templates into a new
 * label and scheme and merges them with the existing ones. It also records history per template
 * row, publishes migration tasks and schedules the monitor with the tasks' ids. Further tests
 * cover the job lock, the failure message sent on each channel, and a monitor that sends messages
 * only when a task has failed.
 */
package kd.bos.privacy.plugin;

import org.junit.Before;
import org.junit.Test;

/** The scheduled upgrade from the label and scheme templates, its lock, failure message and monitor. */
public class UpgradeJobTest extends ShellTest {
    /**
     * Each job line is this prefix, then a run id, then the job params as key=value words.
     */
    private static final String JOB = "job kd.bos.privacy.plugin.upgrade.PrivacyUpgradeJob ";
    private static final String MONITOR = "job kd.bos.privacy.plugin.upgrade.PrivacyUpgradeMonitorJob ";
    /** Rows of this run's new label and scheme show "new" in place of their generated id. */
    private static final String FID = "case when fid < 1000 then '' || fid else 'new' end || ':' || ";
    /**
     * Rebuilt before each test by input(); the monitor test does not use it.
     */
    private String input;

    @Before
    public void input() throws Exception {
        // t_t10_order is never created, so only t_t10_customer holds data. Label OLD (500) holds
        // order fmobile and SPARE (510) holds customer femail; scheme OLDS (600) masks fmobile
        // with R_NO and encrypts femail with 12. Template PERSON (101) covers phone, email, order
        // mobile and fx of t10_gone; GONE covers only t10_gone, and OWN has type 2. Scheme
        // template 201 masks with R_PHONE, except for email's MAIL? rule, and encrypts all three
        // fields with AES.
        input = String.join("\n",
            load("[{\"number\": \"t10_customer\", \"kind\": \"bill\", \"table\": \"t_t10_customer\", \"props\": [{\"name\": \"fphone\"}, {\"name\": \"femail\"}]},"
                + " {\"number\": \"t10_order\", \"kind\": \"bill\", \"table\": \"t_t10_order\", \"props\": [{\"name\": \"fmobile\"}]}]"),
            "sql create table t_t10_customer (fid bigint primary key, fphone varchar(200), femail varchar(200))",
            "sql insert into t_t10_customer values (1, '13800000001', 'a@x.cn')",
            "sql insert into t_bos_user (fid, number, name) values (5, 'alice', 'Alice')",
            "sql insert into t_perm_encryptionscheme (fid, number, enable) values (11, 'AES1', '1'), (12, 'AES2', '1')",
            "sql insert into t_privacy_desen_rules (fid, number) values ('R_QT', 'QT'), ('R_NO', 'NO'), ('R_PHONE', 'PHONE')",
            "sql insert into t_privacy_data_tag (fid, fnumber) values (500, 'OLD'), (510, 'SPARE')",
            "sql insert into t_privacy_data_tag_fields (fentryid, fid, fseq, fentity_number, ffield_ident, ffield_name, ftable_name, fapp_route)"
                + " values (5001, 500, 1, 't10_order', 'fmobile', 'fmobile', 't_t10_order', 'sys'), (5101, 510, 1, 't10_customer', 'femail', 'femail', 't_t10_customer', 'sys')",
            "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid) values (600, 'OLDS', 500)",
            "sql insert into t_privacy_scheme_desen (fentryid, fid, fseq, fdense_entity_number, fdense_field_ident, fdesensitize_rule, flabelid)"
                + " values (6001, 600, 1, 't10_order', 'fmobile', 'R_NO', 5001)",
            "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fseq, fencrypt_entity_number, fencrypt_field_ident, fencrypt_table_name, fencrypt_field_name,"
                + " fencrypt_algorithm, fapp_route) values (6002, 600, 1, 't10_order', 'fmobile', 't_t10_order', 'fmobile', 'NO', 'sys'),"
                + " (6003, 600, 2, 't10_customer', 'femail', 't_t10_customer', 'femail', '12', 'sys')",
            "sql insert into t_privacy_data_tag_tpl (fid, fnumber, ftype) values (101, 'PERSON', '1'), (103, 'GONE', '1'), (104, 'OWN', '2')",
            "sql insert into t_privacy_data_field_tpl (fentryid, fid, fseq, fentity_number, ffield_ident, ffield_name, ftable_name, fapp_route) values"
                + " (1011, 101, 1, 't10_customer', 'fphone', 'FPhone', 't_t10_customer', 'sys'), (1012, 101, 2, 't10_customer', 'femail', 'femail', 't_t10_customer', 'sys'),"
                + " (1013, 101, 3, 't10_order', 'fmobile', 'fmobile', 't_t10_order', 'sys'), (1014, 101, 4, 't10_gone', 'fx', 'fx', 't_t10_gone', 'sys'),"
                + " (1031, 103, 1, 't10_gone', 'fy', 'fy', 't_t10_gone', 'sys'), (1041, 104, 1, 't10_order', 'fmobile', 'fmobile', 't_t10_order', 'sys')",
            "sql insert into t_privacy_config_tpl (fid, fdatalabelid, fscheme_code) values (201, 101, 'S_PERSON')",
            "sql insert into t_privacy_desen_tpl (fentryid, fid, fseq, fdense_entity_number, fdense_field_ident, fdesensitize_rule) values"
                + " (2011, 201, 1, 't10_customer', 'fphone', 'R_PHONE'), (2012, 201, 2, 't10_customer', 'femail', 'MAIL?'), (2013, 201, 3, 't10_order', 'fmobile', 'R_PHONE')",
            "sql insert into t_privacy_encrypt_tpl (fentryid, fid, fseq, fencrypt_entity_number, fencrypt_field_ident, fencrypt_field_name, fencrypt_table_name,"
                + " fencrypt_algorithm, fapp_route, fencrypt_field_type) values (2021, 201, 1, 't10_customer', 'fphone', 'fphone', 'T_T10_CUSTOMER', 'AES', 'sys', '12'),"
                + " (2022, 201, 2, 't10_customer', 'femail', 'femail', 't_t10_customer', 'AES', 'sys', '12'), (2023, 201, 3, 't10_order', 'fmobile', 'fmobile', 't_t10_order', 'AES', 'sys', '12')");
    }

    @Test
    public void templatesBecomeLabelAndSchemeWhoseTasksArePublishedAndMonitored() {
        // t1 performs the upgrade with algorithm 11; t2 repeats it with the same params.
        run(input, JOB + "t1 notifierId=5 msgChannels=email algorithm=11", JOB + "t2 notifierId=5 msgChannels=email algorithm=11",
            "sql select fnumber || ':' || fstatus || ':' || ftemplateid as tag from t_privacy_data_tag where fid > 510",
            "sql select " + FID + "ffield_ident || ':' || ffield_name as f from t_privacy_data_tag_fields order by fid, fseq",
            "sql select " + FID + "fdense_field_ident || ':' || fdesensitize_rule || ':' || fdesensitiz_status as d from t_privacy_scheme_desen order by fid, fseq",
            "sql select " + FID + "fencrypt_field_ident || ':' || fencrypt_algorithm || ':' || fencrypt_status as e from t_privacy_scheme_encrypt order by fid, fseq",
            "sql select fdatatype || ':' || ftplentryrowid as h from t_privacy_upgrade_history order by fdatatype, ftplentryrowid",
            "sql select ftable_name || ':' || ftask_status as t from t_privacy_task",
            "sql select fphone from t_t10_customer", "sql select count(*) as plans from t_sch_schedule where status = '1'");
        // Order mobile stays in OLD, femail leaves SPARE for the new label, FPhone is stored as
        // fphone, and fx is skipped. Scheme 600's fmobile takes R_PHONE and algorithm 11 at status
        // 0 while its femail keeps 12; the new femail gets R_QT in place of MAIL? and also keeps
        // 12. History types 1, 2 and 3 hold desen, encrypt and field template rows respectively.
        // The customer task succeeds (3), the order task fails (4), and two monitor plans are
        // enabled, the second with an empty taskIds list.
        shows("{tag=PERSON:C:101}", "{f=500:fmobile:fmobile}", "{f=new:fphone:fphone}", "{f=new:femail:femail}",
            "{d=600:fmobile:R_PHONE:", "{d=new:fphone:R_PHONE:1}", "{d=new:femail:R_QT:1}",
            "{e=600:fmobile:11:0}", "{e=600:femail:12:1}", "{e=new:fphone:11:1}", "{e=new:femail:12:1}",
            "{h=1:2011}", "{h=1:2013}", "{h=2:2023}", "{h=3:1011}", "{h=3:1013}", "{t=t_t10_customer:3}", "{t=t_t10_order:4}",
            "define=3RQMCHWP9T2H class=kd.bos.privacy.plugin.upgrade.PrivacyUpgradeMonitorJob params={\"msgChannels\":\"email\",\"taskIds\":\"[",
            "cron=0 0 12 * * ? repeat=ByDays", "params={\"msgChannels\":\"email\",\"taskIds\":\"[]\",\"notifierId\":5}", "{plans=2}");
        // The first monitor plan's taskIds must be a list of exactly two numbers.
        org.junit.Assert.assertTrue(out.matches("(?s).*\"taskIds\":\"\\[\\d+,\\d+]\".*"));
        // Nothing is left on SPARE, nothing comes from t10_gone or from the GONE and OWN
        // templates, the phone value is no longer plain, and field template 1014 gets no history.
        lacks("{f=510", "{f=new:fx", "{tag=GONE", "{tag=OWN", "{fphone=13800000001}", "{h=3:1014}");
    }

    @Test
    public void lockedRunSkipsAndFailingTemplateNotifiesEveryChannelBeforePublishing() {
        // Template ORDER names field fcode, and its scheme template masks fnote; neither is a
        // property of t10_order. With the lock held by run-7, t0 is skipped. t1, whose channel
        // list has an empty entry, then sends failure messages.
        run(input, "sql insert into t_privacy_data_tag_tpl (fid, fnumber, ftype) values (102, 'ORDER', '1')",
            "sql insert into t_privacy_data_field_tpl (fentryid, fid, fentity_number, ffield_ident) values (1021, 102, 't10_order', 'fcode')",
            "sql insert into t_privacy_config_tpl (fid, fdatalabelid) values (202, 102)",
            "sql insert into t_privacy_desen_tpl (fentryid, fid, fdense_entity_number, fdense_field_ident) values (2024, 202, 't10_order', 'fnote')",
            "set lock.tenant_account_privacy_autoupgrade_job run-7", JOB + "t0 notifierId=5 msgChannels=email,sms algorithm=11",
            "set lock.tenant_account_privacy_autoupgrade_job", "set trace.id trace-9", JOB + "t1 notifierId=5 msgChannels=email,,sms algorithm=11",
            "sql select ftask_status as t from t_privacy_task", "sql select count(*) as tags from t_privacy_data_tag",
            // a new template row changes the new scheme, whose unpublished tasks refuse its save: error 003, no desen/encrypt history
            "sql insert into t_privacy_desen_tpl (fentryid, fid, fseq, fdense_entity_number, fdense_field_ident, fdesensitize_rule, fdensefieldlocale)"
                + " values (2014, 201, 4, 't10_customer', 'fphone', 'R_PHONE', 'en_US')",
            JOB + "t2 notifierId=5 msgChannels=sms algorithm=11", "sql select count(*) as desen from t_privacy_scheme_desen",
            "sql select ftplentryrowid as h from t_privacy_upgrade_history where fdatatype = '1'");
        // The skip op records both run ids. The failure message goes from user 1 to notifier 5 on
        // email and on sms, names Alice and carries the trace id. No task leaves status 0, and one
        // new label joins the two planted ones; desen rows stay at 3, and template row 2011 has
        // desen history.
        shows("op=skiptask desc=t0", "\\\"runningTaskId\\\":\\\"run-7\\\",\\\"currentTaskId\\\":\\\"t0\\\"", "task t0 stopped",
            "message: channel=email to=[5] from=1 title=隐私方案升级失败提醒 content=Alice", "message: channel=sms to=[5]", "错误标识：trace-9", "{t=0}", "{tags=3}", "{desen=3}", "{h=2011}");
        // No monitor is scheduled and nothing is queued; the empty channel entry sends nothing,
        // and row 2014 never reaches history.
        lacks("schedule:", "queued task", "channel= ", "{h=2014}");
        // Two messages from t1 (email and sms) plus one from t2 (sms) make three.
        times(3, "message: ");
    }

    @Test
    public void monitorSendsOneMessagePerChannelOnlyWhenATaskFailed() {
        // Task 1 failed (4) and task 2 succeeded (3). m1 watches both and sends on email and sms;
        // m2 watches only task 2 and sends nothing, giving two messages in all.
        run("sql insert into t_bos_user (fid, number, name) values (5, 'alice', 'Alice')",
            "sql insert into t_privacy_task (fid, ftask_type, ftask_status) values (1, '1', '4'), (2, '1', '3')",
            MONITOR + "m1 notifierId=5 msgChannels=email,sms taskIds=[1,2]", MONITOR + "m2 notifierId=5 msgChannels=email,sms taskIds=[2]");
        shows("message: channel=email to=[5] from=1 title=隐私方案升级失败提醒 content=Alice 您好。", "message: channel=sms");
        times(2, "message: ");
    }
}
