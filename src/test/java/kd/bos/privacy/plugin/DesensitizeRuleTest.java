/*
 * Covers two dialogs of a privacy scheme through scripted shell lines. One is the desensitize rule
 * dialog, which rejects a data classify already stored for the scheme. The other is the
 * encryption-type page, which loads the algorithm and rules, adds a rule through that dialog, and
 * saves.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** The desensitize rule dialog and the scheme's encryption-type page. */
public class DesensitizeRuleTest extends ShellTest {
    /**
     * One stored SYSTEM rule for scheme 7 with classify phone and code PHONE. Both tests depend on
     * it, the first to hit the duplicate check.
     */
    private static final String RULE = "sql insert into t_privacy_scheme_desensitize(fid, fscheme_id, fplugin, fdata_classify, fdesensitize_type,"
            + " fdesensitize_code, fdesensitize_desc) values (11, 7, '', 'phone', 'SYSTEM', 'PHONE', 'mobile')";

    @Test
    public void ruleDialogReturnsSystemOrCustomRuleAndRefusesStoredClassify() {
        // extendrule starts hidden, so typing into it is refused, and phone is rejected as already
        // stored. With desensitize CD, extendrule is shown; with a plugin the result is CUSTOM,
        // otherwise SYSTEM keeping code PHONE.
        run(RULE, "open privacy_data_desent_rules pkid=7", "value extendrule x", "value dataclassify phone", "click btnok",
            "value dataclassify email", "value desc mail", "click btnok",
            "open privacy_data_desent_rules pkid=7", "value desensitize CD", "value extendrule my.Plugin", "value dataclassify name", "click btnok");
        shows("refused: extendrule is hidden", "error: 该数据分类已配置，无法重复添加。\n> value", "close privacy_data_desent_rules page=page1",
            "\"desensitizedesc\":\"mail\",\"desensitizetype\":\"SYSTEM\",\"plugin\":\"\",\"dataclassify\":\"email\",\"desensitizecode\":\"PHONE\"",
            "shown: extendrule", "hidden: extendrule",
            "\"desensitizetype\":\"CUSTOM\",\"plugin\":\"my.Plugin\",\"dataclassify\":\"name\",\"desensitizecode\":\"CD\"",
            "close privacy_data_desent_rules page=page2");
    }

    @Test
    public void encryptTypePageLoadsAddsAndSavesAlgorithmAndRules() {
        // After the save, the reopened page shows SM4 and both rules under new fids 100000001 and
        // 100000002. Saving with no algorithm leaves zero encrypt rows. Scheme 8 then gets
        // fencrypt_sys MC although the table was empty just before.
        run("sql insert into t_privacy_scheme_encrypt(fscheme_id, fencrypt_algorithm, fencrypt_sys) values (7, 'AES', 'MC')", RULE,
            "open privacy_scheme_rule_setting pkid=7", "show",
            "item addrule", "value dataclassify email", "value desensitize CD", "value extendrule my.Plugin", "click btnok",
            "value combofield SM4", "item btnsettingsave", "close", "open privacy_scheme_rule_setting pkid=7", "show",
            "value combofield null", "item btnsettingsave", "sql select count(*) n from t_privacy_scheme_encrypt",
            "open privacy_scheme_rule_setting pkid=8", "value combofield AES", "item btnsettingsave",
            "sql select fscheme_id, fencrypt_algorithm, fencrypt_sys from t_privacy_scheme_encrypt");
        shows("combofield = AES\n  entryentity:\n    [0] id=0, seq=1, dataclassify=phone, desensitizetype=SYSTEM, desensitizecode=PHONE, desensitizedesc=mobile, plugin=, fid=11\n> item",
            "open privacy_data_desent_rules page=page2 params={pkid=7}", "success: 保存成功",
            "combofield = SM4\n  entryentity:\n    [0] id=0, seq=1, dataclassify=phone, desensitizetype=SYSTEM, desensitizecode=PHONE, desensitizedesc=mobile, plugin=, fid=100000001",
            "[1] id=0, seq=2, dataclassify=email, desensitizetype=CUSTOM, desensitizecode=CD, desensitizedesc=, plugin=my.Plugin, fid=100000002",
            "{n=0}", "{fencrypt_sys=MC, fencrypt_algorithm=AES, fscheme_id=8}");
    }
}
