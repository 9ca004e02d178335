/*
 * Drives the privacy portal's create-from-template flow through the host shell and checks the
 * printed transcript. A shared prefix loads the example templates, opens the portal and lists
 * schemes as page2. CONTENT then picks the first template in the add dialog (page3) and leaves its
 * content form open as page4. Tests change form values, click buttons, and plant or remove rows
 * with sql lines to trip each check, then query the tables that a successful create wrote. The
 * export test points file output at a temporary directory and reads the script back into out, so
 * the same shows and lacks helpers can inspect it.
 */
package kd.bos.privacy.plugin;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** A scheme from a template (dialog, checks, what it writes, the task list) and the export as a template script. */
public class SchemeTemplateTest extends ShellTest {
    /**
     * Loads the example templates, opens the portal and lists the scheme configs under page1;
     * later expectations address that list as page2.
     */
    private static final String[] HOME = {"load examples/templates", "open bos_portal", "list t_privacy_scheme_config parent=page1"};
    /**
     * HOME is folded into one element so that run(String[], ...) replays it first. Template 700,
     * the dialog's first row, is selected before next, so every test using CONTENT starts on that
     * template's content form.
     */
    private static final String[] CONTENT = {String.join("\n", HOME), "item bar_add_tempalte", "select billlistap 0", "click button_next"};

    @Test
    public void templateDialogListsNonPresetTemplatesAndOpensTheContentForm() {
        run(HOME);
        // rows prints the dialog's list. The first next comes before any selection and must only
        // raise the select-a-record tip; the second opens the content form.
        run("item bar_add_tempalte", "rows", "click button_next", "select billlistap 0", "click button_next", "show");
        // The content form receives the template's fid, number and name as params and copies them
        // into fscheme_code and fid. Its encryption combo offers NO plus schemes 11 and 12.
        shows("[0] {id=700, number=TPL_MEMBER, name=会员方案", "tip: 请选择一条记录。", "close privacy_scheme_add_temp page=page3",
            "open privacy_scheme_temp_cont page=page4 params={fid=700, number=TPL_MEMBER, name=会员方案}",
            "combo combo_encrypt: [NO=不加密, 11=AES one, 12=Old (hidden)]", "fscheme_code = TPL_MEMBER", "fid = 700");
        // TPL_SYS must appear nowhere in the transcript, so the dialog's rows leave it out.
        lacks("TPL_SYS");
    }

    @Test
    public void creatingFromTemplateChecksGiveTheirMessagesInOrder() {
        // Each sure click is preceded by a change that satisfies one more condition, so it reaches
        // the next check in turn. The checks run: no scheme chosen, disabled scheme 12, an
        // existing TPL_MEMBER code, an existing localized name, an existing TL_MEMBER tag, field
        // mobile of tss_member already under tag 2, and missing tss_member metadata. The last
        // round deletes the template's localized names and reopens the form through back and next,
        // so the name arrives empty again.
        run(CONTENT, "click button_sure", "value combo_encrypt 12", "click button_sure", "value combo_encrypt NO",
            "sql insert into t_privacy_scheme_config (fid, fscheme_code) values (1, 'TPL_MEMBER')", "click button_sure",
            "sql update t_privacy_scheme_config set fscheme_code = 'X'",
            "sql insert into t_privacy_scheme_config_l values ('n', 1, 'zh_CN', '会员方案')", "click button_sure", "sql delete from t_privacy_scheme_config_l", "sql insert into t_privacy_data_tag (fid, fnumber) values (2, 'TL_MEMBER')",
            "click button_sure", "sql update t_privacy_data_tag set fnumber = 'X'",
            "sql insert into t_privacy_data_tag_fields (fentryid, fid, ffield_ident, fentity_number, ffield_desc) values (3, 2, 'mobile', 'tss_member', 'Phone')",
            "click button_sure", "sql delete from t_privacy_data_tag_fields", "sql delete from t_meta_entitydesign where fnumber = 'tss_member'",
            "click button_sure", "value fscheme_name null", "click button_sure", "sql delete from t_privacy_config_tpl_l", "click butto_back", "select billlistap 0", "click button_next", "value combo_encrypt NO", "click button_sure",
            "sql select count(1) c from t_privacy_data_tag");
        // shows checks each message by containment only. The final {c=1} means the failed attempts
        // wrote no tag, leaving only the planted one.
        shows("error: 未选择加密方案，请检查。", "error: 加密方案【12】未启用，请检查。", "error: 方案编码已存在，无法新增。", "error: 方案名称已存在，无法新增。",
            "error: 数据标签已存在，无法使用此模板新增。", "error: [mobile Phone]已经被其他标签引用，无法使用此模板新增。",
            "error: 实体编码是tss_member的元数据不存在，无法进行新建。", "{c=1}");
        // The name-empty error comes twice: once after fscheme_name is set to null, and once after
        // the reopened form finds no localized template name.
        times(2, "error: 方案名称不能为空，无法新增。");
    }

    @Test
    public void creatingFromTemplateWritesLabelSchemeAndTasksThenConfirmOpensTheTaskList() {
        // The planted task 1, with an old date, gives the task list a second row after the create.
        // The concatenating queries fold each written row into one string, so a single shows entry
        // can check it.
        run(CONTENT, "value fscheme_desc From the template", "value combo_encrypt 11", "click button_sure",
            "sql select fnumber || fstatus || ftemplateid || fmodifier || (fmodifydate is not null) as t from t_privacy_data_tag",
            "sql select ffield_name || ':' || ftable_name as f from t_privacy_data_tag_fields order by fseq",
            "sql select fscheme_code || ':' || fscheme_name || ':' || fscheme_desc || ':' || ftemplateid as s from t_privacy_scheme_config",
            "sql select flocaleid || fscheme_name as l from t_privacy_scheme_config_l order by flocaleid",
            "sql select fencrypt_field_name || fencrypt_algorithm || fencrypt_status as e from t_privacy_scheme_encrypt order by fseq",
            "sql select fdense_field_name || fdesensitize_rule as d from t_privacy_scheme_desen",
            "sql select (select count(1) from t_privacy_data_tag_l) || (select count(1) from t_privacy_data_tag_r3) || (select count(1) from t_privacy_data_tag_fields_l)"
                + " || (select count(1) from t_privacy_scheme_confi_r3) || (select count(1) from t_privacy_scheme_encrypt_l) || (select count(1) from t_privacy_scheme_desen_l) as n",
            "sql insert into t_privacy_task (fid, ffield_name, fcreate_date) values (1, 'fold', '2020-01-01 00:00:00')",
            "click btnok", "rows");
        // The create with scheme 11 makes table t_tss_member_py, replaces the content form with
        // the confirm page (page5) and clears the data center cache. {e=fmobile110} is field
        // fmobile with algorithm 11 and status 0, while fidcard stays NO with status 1. {n=212121}
        // reads as six counts: 2 tag names, 1 tag r3 row, 2 field names, 1 scheme r3 row, 2
        // encrypt names and 1 desen name. btnok opens the task list from the portal page, with new
        // task 1000 first and planted task 1 second.
        shows("privacy table created: t_tss_member_py", "close privacy_scheme_temp_cont page=page4\n  open privacy_temp_confirm page=page5",
            "PrivacyDataCenterManager.clearCache()", "{t=TL_MEMBERC5001TRUE}", "{f=fmobile:t_tss_member}", "{f=fidcard:t_tss_member}",
            "{s=TPL_MEMBER:会员方案:From the template:700}", "{l=en_USMember scheme}", "{l=zh_CN会员方案}", "{e=fmobile110}", "{e=fidcardNO1}",
            "{d=fidcardIDCARD}", "{n=212121}", "open t_privacy_task (list of t_privacy_task) page=page6\n  sent to page page1 bos_portal\n  close privacy_temp_confirm",
            "[0] {id=1000", "ffield_name=fmobile", "[1] {id=1, ");
    }

    @Test
    public void creatingFromTemplateKeepsAnotherSchemesAlgorithmAndWithoutTaskSucceeds() {
        // Another scheme, fid 1, already encrypts fmobile of t_tss_member with scheme 11 at status
        // 1. The 256-character description makes the first sure fail and roll back; clearing it
        // and using code OWN lets the second sure succeed.
        run(CONTENT, "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fencrypt_table_name, fencrypt_field_name, fencrypt_algorithm, fencrypt_status, fapp_route)"
                + " values (1, 1, 't_tss_member', 'fmobile', '11', '1', 'tss')", "value combo_encrypt 11", "value fscheme_desc " + "d".repeat(256),
            "click button_sure", "sql select count(1) as tags from t_privacy_data_tag", "value fscheme_desc", "value fscheme_code OWN", "click button_sure",
            "sql select fscheme_code from t_privacy_scheme_config",
            "sql select fencrypt_field_name || fencrypt_algorithm || fencrypt_status as e from t_privacy_scheme_encrypt where fid > 1 order by fseq",
            "sql select count(1) c from t_privacy_task");
        // {tags=0} shows that the rollback undid the label as well. The new scheme's fmobile row
        // takes algorithm 11 with status 1, no task is written ({c=0}), and success returns to the
        // scheme list on page2 instead of opening the confirm page.
        shows("error: 根据模板新增隐私方案失败。\n  transaction rolled back", "{tags=0}", "{fscheme_code=OWN}",
            "success: 创建成功。\n  sent to page page2 t_privacy_scheme_config\n  close privacy_scheme_temp_cont", "{e=fmobile111}", "{e=fidcardNO1}", "{c=0}");
        lacks("privacy_temp_confirm");
    }

    @Test
    public void exportWritesSelectedSchemesAsTemplateScript() throws Exception {
        Path dir = Files.createTempDirectory("tpl");
        // A_NOLABEL is a second scheme with no data label. With page size 1, the export dialog
        // shows only row 0, A_NOLABEL, yet reports total 2. After the size is reset, export is
        // tried with no selection, with both rows, and with row 1 alone, and only the last writes
        // a file.
        run(CONTENT, "value combo_encrypt NO", "click button_sure", "sql insert into t_privacy_scheme_config (fid, fscheme_code) values (1, 'A_NOLABEL')",
            "set files.dir " + dir, "page page2", "set list.pagesize 1", "item tblexport", "rows", "close", "set list.pagesize", "item tblexport", "rows", "click button_export", "select billlistap 0,1", "click button_export",
            "select billlistap 1", "click button_export");
        // Row 0 is the planted scheme with id 1 and a null label; row 1 is the template-made
        // scheme 1000 labeled 会员. The two errors come from the empty selection and from including
        // A_NOLABEL.
        shows("[0] {id=1, number=A_NOLABEL, name=null, fscheme_desc=, label=null, fscheme_status=已发布}\n  total: 2\n", "[1] {id=1000",
            "fscheme_desc=, label=会员, fscheme_status=已发布}", "error: 请选择需要导出的方案。", "error: 数据标签有问题，无法导出。",
            "url: file:", "close privacy_scheme_export");
        String script;
        // The directory was created empty for this test, so the first listed file is the export;
        // the try block closes the directory stream.
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            Path file = files.findFirst().get();
            // The file name must be privacy_template__ followed by exactly 14 digits and .sql.
            org.junit.Assert.assertTrue(file.getFileName().toString().matches("privacy_template__\\d{14}\\.sql"));
            script = Files.readString(file);
        }
        // Pointing out at the script lets shows and lacks check the file's content instead of the
        // transcript.
        out = script;
        shows("INSERT INTO t_privacy_data_tag_tpl (fid,fnumber,fname,fstatus,", "DELETE FROM t_privacy_data_tag_tpl_l WHERE FID = ",
            "INSERT INTO t_privacy_data_field_tpl (fentryid,fid,fseq,", "'mobile', 'fmobile'", "INSERT INTO t_privacy_config_tpl (fid,",
            "'TPL_MEMBER', '会员方案'", "INSERT INTO t_privacy_config_tpl_l (fpkid,fid,flocaleid,fscheme_name) VALUES (", "'en_US', 'Member scheme');",
            "INSERT INTO t_privacy_config_tpl_r3 (fid,frefstatus) VALUES (", "INSERT INTO t_privacy_desen_tpl (", "INSERT INTO t_privacy_encrypt_tpl (",
            "DELETE FROM t_privacy_data_field_tpl_l WHERE  fentryid in (select fentryid from t_privacy_data_field_tpl where fid = ",
            "INSERT INTO t_privacy_desen_tpl_l (fpkid,fentryid,flocaleid,fdense_field_desc,", "INSERT INTO t_privacy_encrypt_tpl_l (fpkid,fentryid,flocaleid,fencrypt_field_desc,");
        // The script must write only template tables: no live scheme rows, no tag-field insert,
        // and nothing of the unselected A_NOLABEL.
        lacks("A_NOLABEL", "t_privacy_scheme", "t_privacy_data_tag_fields (");
    }
}
