/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.scheme;

import java.sql.ResultSet;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PrivacySchemeSetting {
    public PrivacySchemeSetting() { }

    /** Whether a desensitize rule for this data classification is stored (in any scheme). */
    public static boolean hasDataClassifyFromDesensitize(String dataClassify) {
        return DB.query(DBRoute.of("sys"), "select 1 from t_privacy_scheme_desensitize where fdata_classify = ?",
                new Object[] {dataClassify}, ResultSet::next);
    }
}
