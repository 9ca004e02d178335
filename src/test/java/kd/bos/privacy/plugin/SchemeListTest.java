/*
 * Checks the scheme list: the publish status column, the hidden delete label and new button, and
 * what reopening the list shows when the privacy center is off or the vendor differs.
 * fscheme_status follows the encrypt rows: 701, with a status 0 row, shows 0, and 702 shows 1.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** The scheme list: the delete label stays behind the refused licence, publish status column, toolbar and warnings. */
public class SchemeListTest extends ShellTest {
    /**
     * 703 pairs status 1 with algorithm NO; the test later sets it to 0 and reopens the list.
     */
    private static final String[] SCHEMES = {
        "sql insert into t_privacy_scheme_config (fid, fscheme_code) values (701, 'S1'), (702, 'S2'), (703, 'S3')",
        "sql insert into t_privacy_scheme_encrypt (fentryid, fid, fseq, fencrypt_algorithm, fencrypt_status)"
            + " values (7011, 701, 1, 'NO', '0'), (7021, 702, 1, '1001', '1'), (7031, 703, 1, 'NO', '1')"};

    @Test
    public void publishStatusShownAndDeleteLabelBehindTheLicence() {
        run(SCHEMES);
        run("list t_privacy_scheme_config", "rows", "select 2", "click labelap_del", "op delete", "op tblnew", "rows",
            "sql update t_privacy_scheme_encrypt set fencrypt_status = '0' where fid = 703", "list t_privacy_scheme_config", "page page1", "item tblexport");
        shows("params={schemeIds=[701]}", "[0] {id=701, fscheme_code=S1, fscheme_name=null, fscheme_status=0}", "[1] {id=702, fscheme_code=S2, fscheme_name=null, fscheme_status=1}",
            "refused: labelap_del is hidden", "refused: tblnew is hidden", "[2] {id=703");
        lacks("clearCache");
    }

    @Test
    public void privacyCenterOffWarnsAndOtherIsvLosesExport() {
        run("list t_privacy_scheme_config", "set privacy.enable false", "set isv.vendor false", "list t_privacy_scheme_config");
        // The output is split at the vendor switch. The list opened before it neither hides export
        // nor warns. The list opened after both switches hides export and warns that the privacy
        // center is off.
        String[] parts = out.split("> set isv.vendor false");
        out = parts[0];
        lacks("hidden: tblexport", "error:");
        out = parts[1];
        shows("hidden: tblexport", "error: 隐私中心未启用，配置数据将不会生效，请联系管理员开启。");
    }
}
