/*
 * Drives the portal's upgrade guide plugin, which decides per user whether to show an upgrade form
 * and which one, and then fills and submits those forms. INPUT enables the tenant flag and plants
 * entity designs, label, desen and encrypt templates, message channels, encryption schemes and a
 * notifier user before opening the portal. Each GUIDE line prints the plugin's decision and opens
 * the chosen form, which the following value and click lines then act on.
 */
package kd.bos.privacy.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The portal's upgrade form, its settings and checks, signing the agreement and scheduling the upgrade. */
public class UpgradeGuideTest extends ShellTest {
    private static final String GUIDE = "portal kd.bos.privacy.plugin.upgrade.ShowUpgradeGuidePlugin";

    /**
     * sms and OLD are disabled; every scheme except SM4U is flagged as a system scheme. Templates
     * 12 and 22 name nosuch, which has no entity design row.
     */
    private static final String[] INPUT = {
        "set tenant.privacycenter.upgrade.enable true",
        "sql insert into t_meta_entitydesign (fid, fnumber) values ('bd_country', 'bd_country')",
        "sql insert into t_privacy_data_tag_tpl (fid, fnumber, ftype) values (1, 'T1', '1')",
        "sql insert into t_privacy_data_field_tpl (fentryid, fid, fentity_number) values (11, 1, 'bd_country'), (12, 1, 'nosuch')",
        "sql insert into t_privacy_desen_tpl (fentryid, fid, fdense_entity_number) values (21, 2, 'bd_country'), (22, 2, 'nosuch')",
        "sql insert into t_privacy_encrypt_tpl (fentryid, fid, fencrypt_entity_number) values (31, 2, 'bd_country')",
        "sql insert into t_msg_channel (fid, number, enable) values (1, 'sysnotice', '1'), (2, 'email', '1'), (3, 'sms', '0'), (4, 'wechat', '1')",
        "sql insert into t_perm_encryptionscheme (fid, number, name, enable, algorithm, length, is_system) values"
            + " (1, 'LICENCE-SIGNATURE', 'l', '1', 'SM4/GCM/NoPadding', '128', '1'), (2, 'AES', 'a', '1', 'AES/GCM/NoPadding', '256', '1'),"
            + " (3, 'SM4U', 'u', '1', 'SM4/GCM/NoPadding', '128', '0'), (4, 'SM4', 's', '1', 'SM4/GCM/NoPadding', '128', '1'),"
            + " (5, 'OLD', 'o', '0', 'SM4/GCM/NoPadding', '128', '1')",
        "sql insert into t_bos_user (fid, number, name) values (5, 'ops', 'Operator')",
        "open bos_portal"};

    @Test
    public void portalChoosesTheFormForTheUser() {
        // The decision is replayed after each change: flag off, non-admin user 7, user 7 made
        // admin, user 1, a signed protocol, a history row for desen template 21, a history row for
        // encrypt template 31, and finally no entity designs.
        run(INPUT, "set tenant.privacycenter.upgrade.enable false", GUIDE, "set tenant.privacycenter.upgrade.enable true",
            "set user.id 7", GUIDE, "set admin.users 7", GUIDE, "set user.id 1", GUIDE,
            "sql insert into t_privacy_upgradeprotocol (fid, fuserid) values (1, 1)", GUIDE,
            "sql insert into t_privacy_upgrade_history (fid, fdatatype, ftplentryrowid, fstatus) values (1, '1', 21, '1')", GUIDE,
            "sql insert into t_privacy_upgrade_history (fid, fdatatype, ftplentryrowid, fstatus) values (2, '2', 31, '1')", GUIDE,
            "sql delete from t_meta_entitydesign", GUIDE);
        // Transcript slices fix the outcomes in order: no form info with the flag off, hidden for
        // user 7, the tips form once 7 is an admin, and the agreement for user 1. After that comes
        // the auto-upgrade form until template 31 has history, then hidden, and no form info once
        // the entity designs are gone.
        shows("> " + GUIDE + "\n  no form info\n> set tenant.privacycenter.upgrade.enable true\n> set user.id 7\n> " + GUIDE + "\n  show=false form=null",
            "> set admin.users 7\n> " + GUIDE + "\n  show=true form=privacy_upgradetips\n  open privacy_upgradetips page=page2",
            "show=true form=privacy_upgradeagreement\n  open privacy_upgradeagreement page=page3",
            "(1, 1)\n> " + GUIDE + "\n  show=true form=privacy_autoupgrade",
            "values (1, '1', 21, '1')\n> " + GUIDE + "\n  show=true form=privacy_autoupgrade",
            "values (2, '2', 31, '1')\n> " + GUIDE + "\n  show=false form=null",
            "delete from t_meta_entitydesign\n> " + GUIDE + "\n  no form info");
    }

    @Test
    public void formsOpenWithChannelsSchemesAndBoundsAndRefuseBadSettings() {
        // Each agree fails on one setting in turn: no start time, then an empty channel list, then
        // the early start now+5, then disabled scheme 5.
        run(INPUT, GUIDE, "show", "click agree", "value starttime now+5", "value notifier 5", "value msgchannels", "click agree",
            "value msgchannels ,email,", "click agree", "value starttime now+60", "value algorithm 5", "click agree");
        // Channels list only the enabled email and wechat, not sysnotice or sms. The algorithm
        // combo drops schemes 1 and 5 and defaults to 4, and the channel default renders as
        // ,email,wechat,.
        shows("combo msgchannels: [email=, wechat=]", "combo algorithm: [2=a, 3=u, 4=s]", "must input starttime: true",
            "must input notifier: true", "date starttime max ", "date starttime min ", "msgchannels = ,email,wechat,", "algorithm = 4",
            "error: 请填写”启动时间“", "error: 请填写”通知渠道“", "error: 启动时间需要不能早于 ", "加密方案不可用，encryption scheme 5 is disabled");
        // No agree reached scheduling or closed the form.
        lacks("schedule:", "close privacy_upgradeagreement");
    }

    @Test
    public void agreeSignsOnceAndSchedulesTheUpgrade() {
        // The first agree signs and schedules, after which the guide hides. With the schedule
        // disabled and protocols cleared, the agreement form returns, but a protocol planted for
        // user 2 precedes the second agree, which adds no protocol.
        run(INPUT, GUIDE, "value starttime now+60", "value notifier 5", "click agree",
            "sql select fuserid, fstatus, cast(fdata as varchar) fdata from t_privacy_upgradeprotocol", GUIDE,
            "sql update t_sch_schedule set status = '0'", "sql delete from t_privacy_upgradeprotocol", GUIDE,
            "sql insert into t_privacy_upgradeprotocol (fid, fuserid) values (9, 2)", "value starttime now+60", "value notifier 5",
            "click agree", "sql select count(1) n from t_privacy_upgradeprotocol");
        // The job params turn the default channels into email,wechat and add notifier 5 and
        // algorithm 4. The saved protocol holds JSON fdata and status 1 for user 1.
        shows("op=saveAgreement desc=签署协议", "type=BIZ define=3QN4T3ZUHZXJ class=kd.bos.privacy.plugin.upgrade.PrivacyUpgradeJob"
                + " params={\"msgChannels\":\"email,wechat\",\"notifierId\":5,\"algorithm\":\"4\"}", " ? 20", "schedule: enabled [",
            "op=createSchedule desc=生成隐私升级定时任务", "success: 配置已完成", "sent to page page1 bos_portal", "close privacy_upgradeagreement page=page2",
            "fdata={\"accountId\":\"account\",\"ver\":\"1.0\"", "\"comments\":\"同意隐私方案自动方案升级\"", "fstatus=1", "fuserid=1", "repeat=NONE",
            "> " + GUIDE + "\n  show=false form=null", "{n=1}");
        // saveAgreement must occur only once in the whole transcript.
        assertEquals(out.indexOf("op=saveAgreement"), out.lastIndexOf("op=saveAgreement"));
    }

    @Test
    public void autoUpgradeSchedulesWithoutAgreement() {
        // A protocol already held by user 1 sends the guide straight to the auto-upgrade form,
        // whose agree schedules without signing.
        run(INPUT, "sql insert into t_privacy_upgradeprotocol (fid, fuserid) values (9, 1)", GUIDE, "show", "value starttime now+60", "value notifier 5",
            "click agree", "sql select count(1) n from t_privacy_upgradeprotocol");
        shows("open privacy_autoupgrade page=page2", "为了保障平台隐私合规", "schedule: enabled [", "op=createSchedule", "success: 配置已完成",
            "close privacy_autoupgrade page=page2", "{n=1}");
        lacks("saveAgreement");
    }
}
