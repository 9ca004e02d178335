/*
 * Drives the scheme bill over the data in DATA. Choosing a label builds its encrypt and
 * desensitize rows, skipping black-listed fields and reusing algorithms another scheme already
 * applies to the same column. Further checks cover a publishing scheme opening read-only, refused
 * deletion, per-type rule lists and language rows, the show-only switches, the field selector that
 * fills permission rows, and the message template dialog.
 */
package kd.bos.privacy.plugin;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The scheme bill, its label rows, rules, switches, field selector and template. */
public class SchemeBillTest extends ShellTest {
    /** Label 501 (fields 601-604) is free; label 502 belongs to scheme 702, which encrypts t_bos_user.name with 1001. */
    private static final String[] DATA = {
        "sql insert into t_perm_encryptionscheme (fid, number, name, enable) values (1001, 'AES', 'AES-256', '1'), (1002, 'SM4', 'SM4', '0'), (1003, 'LICENCE-SIGNATURE', 'sig', '1')",
        "sql insert into t_privacy_desen_rules (fid, number, name, frange, createtime) values ('r3', 'MASK', 'mask', ',all,', '2024-01-03 00:00:00'),"
            + " ('r1', 'NO', 'none', ',all,', '2024-01-01 00:00:00'), ('r2', 'PHONE', 'phone', ',1112,', '2024-01-02 00:00:00'), ('r4', 'NUM', 'num', ',1111,', '2024-01-04 00:00:00')",
        "sql insert into t_privacy_data_tag (fid, fnumber) values (501, 'L1'), (502, 'L2'), (503, 'L3')",
        "sql insert into t_privacy_data_tag_fields (fentryid, fid, fseq, ffield_ident, ffield_name, ffield_type, ftable_name, fentity_number, fapp_route) values"
            + " (601, 501, 1, 'name', 'name', '1112', 't_bos_user', 'bos_user', 'sys'), (602, 501, 2, 'number', 'number', '1111', 't_bos_user', 'bos_user', 'sys'),"
            + " (603, 501, 3, 'name', 'name', '1', 't_bd_country', 'bd_country', 'sys'), (604, 501, 4, 'name', 'name', '1', 't_msg_channel', 'msg_channel', 'sys')",
        "sql insert into t_privacy_data_tag_fields_l (fpkid, fentryid, flocaleid, ffield_desc, fentity_name) values ('l1', 601, 'zh_CN', 'User name', 'User'), ('l3', 603, 'zh_CN', 'Country name', 'Country')",
        "sql insert into t_privacy_blackfield (fid, fentity_id) values (801, 'bd_country'), (802, 'msg_channel')",
        "sql insert into t_privacy_blackfieldinfo (fentryid, fid, fseq, ffield_iden, ffield_strategy) values (8011, 801, 1, 'name', ',noenc,'), (8021, 802, 1, 'name', ',nodes,')",
        "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid, ftemplate) values (702, 'S2', 502, 'Hi ${user}')",
        "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fseq, fencrypt_field_name, fencrypt_table_name, fapp_route, fencrypt_algorithm, fencrypt_status)"
            + " values (7021, 702, 1, 'name', 't_bos_user', 'sys', '1001', '1')"};

    /** Some line of the output holds all these texts, in this order. */
    private void line(String... parts) {
        // Each part is quoted so brackets and $ match literally, and the parts are joined with .*.
        // Under (?m) ^ and $ bound single lines, and . does not cross a newline. All parts must
        // therefore sit on one line, in order. For example, "[0]" and "encryptlabelid=601" become
        // ^.*\Q[0]\E.*\Qencryptlabelid=601\E.*$.
        String re = "(?m)^.*" + String.join(".*", Arrays.stream(parts).map(java.util.regex.Pattern::quote).toArray(String[]::new)) + ".*$";
        assertTrue("no line with " + Arrays.toString(parts) + " in:\n" + out, java.util.regex.Pattern.compile(re).matcher(out).find());
    }

    @Test
    public void labelBuildsEncryptAndDesensitizeRows() {
        // The label list offers 501 and 503 but not 502, which scheme 702 uses. Field 601 is
        // encrypted with 1001, status 1, copied from 702's row for t_bos_user.name; 604 gets NO.
        // 603 (noenc) has no encrypt row, and 604 (nodes) no desensitize row. The en_US locale
        // adds a fifth row for 601.
        run(DATA, "set langs zh_CN,en_US", "bill t_privacy_scheme_config new", "f7 fdatalabelid", "rows", "pick 0", "show",
            "value denselocale en_US", "show");
        shows("[0] {id=501, fnumber=L1, fname=null}\n  [1] {id=503, fnumber=L3, fname=null}\n  total: 2\n> pick");
        line("[0]", "encryptlabelid=601", "fencrypt_table_name=t_bos_user, fencrypt_algorithm=1001, fencrypt_status=1");
        line("[1]", "encryptlabelid=604", "fencrypt_algorithm=NO");
        lacks("encryptlabelid=602", "encryptlabelid=603", "denselabelid=604", "[2] id=0, seq=3, encryptlabelid");
        line("[0]", "denselabelid=601", "fdesen_rule_basedata=r1", "fdensefieldlocale=,");
        line("[2]", "denselabelid=603", "fdesen_rule_basedata=r1");
        line("[4]", "fdense_field_ident=name", "fdense_field_type=1112", "fdense_field_desc=User name", "fdesen_rule_basedata=r1", "fdensefieldlocale=en_US");
    }

    @Test
    public void openingAPublishingSchemeResolvesRulesAndLocksIt() {
        // Scheme 704's only encrypt row has status 0, so the scheme shows fscheme_status 0 and
        // opens in VIEW with the publishing tip. The algorithm combo hides disabled 1002 and omits
        // 1003; the locale combo lists default plus both set languages.
        run(DATA, "sql insert into t_privacy_scheme_config (fid, fscheme_code, fdatalabelid) values (704, 'S4', 501)",
            "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fseq, flabelid, fencrypt_algorithm, fencrypt_status) values (7041, 704, 1, 601, '1001', '0')",
            "sql insert into t_privacy_scheme_desen (fentryid, fid, fseq, flabelid, fdense_field_ident, fdense_field_type, fdense_entity_number, fdesensitize_rule, fdensefieldlocale)"
                + " values (7042, 704, 1, 601, 'name', '1112', 'bos_user', 'r2', null), (7043, 704, 2, 601, 'name', '1112', 'bos_user', 'FOLLOW', 'en_US'),"
                + " (7044, 704, 3, 602, 'number', '1111', 'bos_user', 'MASK', null)",
            "set langs zh_CN,en_US", "bill t_privacy_scheme_config 704", "show", "value denselocale en_US", "show", "value denselocale zh_CN", "show",
            "set langs zh_CN", "bill t_privacy_scheme_config 702");
        shows("combo fencrypt_algorithm: [NO=不加密, 1001=AES-256, 1002=SM4 (hidden)]", "combo denselocale: [default=默认, zh_CN=中文 (中国), en_US=English (United States)]",
            "status: VIEW\n  tip: 方案正在发布中，不允许编辑。", "fscheme_status = 0");
        lacks("1003=");
        line("[0] id=7041", "encryptlabelid=601");
        line("[1] id=0", "encryptlabelid=604");
        // Rules stored by number or as FOLLOW come back as rule ids. MASK becomes r3, and the
        // en_US row marked FOLLOW shows r2, the rule of 601's default row. Fields missing from the
        // stored rows are appended with id 0.
        line("[2] id=7044", "fdesen_rule_basedata=r3");
        line("[3] id=0", "denselabelid=603", "fdesen_rule_basedata=null");
        line("[1] id=7043", "fdesen_rule_basedata=r2", "fdensefieldlocale=en_US");
        line("[4] id=0", "fdense_field_ident=name", "fdesen_rule_basedata=r2", "fdensefieldlocale=zh_CN");
        // Only the output of opening 702 with one language is kept. Its row status is 1, so no
        // VIEW, and both locale controls are hidden.
        out = out.substring(out.lastIndexOf("> bill"));
        shows("hidden: denselocale", "hidden: fdensefieldlocale", "combo fencrypt_algorithm");
        lacks("status: VIEW", "combo denselocale");
    }

    @Test
    public void deleteFromTheBillRefusedWhileEncrypted() {
        // 702 has an encrypt row with status 1, so its delete is refused. 703 has no rows and is
        // deleted, clearing the cache.
        run(DATA, "sql insert into t_privacy_scheme_config (fid, fscheme_code) values (703, 'S3')",
            "bill t_privacy_scheme_config 702", "op delete", "bill t_privacy_scheme_config 703", "op delete",
            "sql select fid from t_privacy_scheme_config");
        shows("op delete\n  error: 隐私方案中已有数据被加密，不允许删除。", "PrivacyDataCenterManager.clearCache()\n  success: delete done", "{fid=702}\n");
        lacks("{fid=703}");
    }

    @Test
    public void ruleListByFieldTypeBatchFillByPageLanguageAndRuleFollowsToLanguageRows() {
        // The rule list for 601 (type 1112) is r1, r2, r3. It leaves out r4, whose range is
        // ,1111,, and it is not in insert order. After both batch fills, 601, 602 and 603 hold r2,
        // r4 and r1. The zh_CN row holds r2, like 601's default row, and the en_US row keeps r3.
        run(DATA, "set langs zh_CN,en_US", "bill t_privacy_scheme_config new", "value fdatalabelid 501",
            "f7 fdesen_rule_basedata 0", "rows", "pick 1",
            "value denselocale en_US", "rowvalue fdesen_rule_basedata 4 r3", "op batchfillentry_desen",
            "value denselocale default", "rowvalue fdesen_rule_basedata 1 r4", "op batchfillentry_desen", "show",
            "value denselocale zh_CN", "show", "value denselocale en_US", "show");
        shows("[0] {id=r1, number=NO, name=none, range=,all,}\n  [1] {id=r2, number=PHONE, name=phone, range=,1112,}\n  [2] {id=r3, number=MASK, name=mask, range=,all,}\n  total: 3\n> pick");
        line("[0] id=0", "denselabelid=601", "fdesen_rule_basedata=r2");
        line("[1] id=0", "denselabelid=602", "fdesen_rule_basedata=r4");
        line("[2] id=0", "denselabelid=603", "fdesen_rule_basedata=r1");
        line("[3] id=0", "fdesen_rule_basedata=r2", "fdensefieldlocale=zh_CN");
        line("[4] id=0", "fdesen_rule_basedata=r3", "fdensefieldlocale=en_US");
    }

    @Test
    public void showOnlySwitchesHideUnencryptedAndUndesensitizedRows() {
        // With both switches on, 604 (algorithm NO) leaves the encrypt rows. 601 (default r1,
        // numbered NO) and 602 (FOLLOW) leave the desensitize rows, and only 603 with r3 stays.
        run(DATA, "bill t_privacy_scheme_config new", "value fdatalabelid 501", "rowvalue fdesen_rule_basedata 1 FOLLOW",
            "rowvalue fdesen_rule_basedata 2 r3", "value showencryptdata true", "value showdecryptdata true", "show");
        line("[0] id=0", "encryptlabelid=601");
        line("[2] id=0", "denselabelid=603", "fdesen_rule_basedata=r3");
        lacks("encryptlabelid=604", "denselabelid=601", "denselabelid=602");
    }

    @Test
    public void fieldSelectorFillsPermissionRowsFromTheCurrentRowDown() {
        // Rules are set on 601 and 603 only, and two permission rows are added with row 1 current.
        // The selector for a new scheme gets schemeId 0. Confirming two ticked fields fills row 1
        // and then row 2 and leaves row 0 empty.
        run(DATA, "set langs zh_CN,en_US", "bill t_privacy_scheme_config new", "value fdatalabelid 501",
            "rowvalue fdesen_rule_basedata 0 r2", "rowvalue fdesen_rule_basedata 2 r3",
            "item newentry_authority", "item newentry_authority", "rowclick desenauthority 1", "click authorityfieldident", "show",
            "click btnok", "search searchap Country", "rowclick entryentity 0", "search searchap", "rowclick entryentity 0,1", "click btnok",
            "item newentry_decryption", "click decryptionfieldident", "rowclick entryentity 1", "click btnok", "show");
        shows("params={mainPageId=page1, schemeId=0}", "error: 请选择字段!", "selected f7selectedlistap: [Country name(Country)=Country name(Country)]",
            "selected f7selectedlistap: [User name(User)=User name(User), Country name(Country)=Country name(Country)]");
        // The selector lists just 601 and 603, the label fields given a rule, with no third row.
        line("[0] id=0", "labelid=601", "fieldident=name, fieldname=User name, fieldtype=1112, entityname=User, entitynumber=bos_user");
        line("[1] id=0", "labelid=603", "entitynumber=bd_country");
        lacks("[2] id=0, seq=3, labelid");
        line("[0] id=0", "authorityfieldident=, ");
        line("[1] id=0", "authorityfieldident=name, authorityfieldname=User name, authorityentityname=User, authorityentitynumber=bos_user, authoritylabelid=601");
        line("[2] id=0", "authorityfieldident=name, authorityfieldname=Country name", "authoritylabelid=603");
        line("[0] id=0", "decryptionfieldident=name, decryptionfieldname=Country name, decryptionentityname=Country, decryptionentitynumber=bd_country, decryptionlabelid=603");
    }

    @Test
    public void decryptMessageTemplateRoundTrip() {
        // The dialog opens with the stored template and entity number; the returned text replaces
        // the bill's template.
        run(DATA, "bill t_privacy_scheme_config 702", "click template", "show", "value value Bye ${user}", "click btnok", "show");
        shows("open privacy_decrypt_message page=page2 params={entityNumber=t_privacy_scheme_config, value=Hi ${user}}",
            "value = Hi ${user}", "returned: \"Bye ${user}\"", "template = Bye ${user}");
    }
}
