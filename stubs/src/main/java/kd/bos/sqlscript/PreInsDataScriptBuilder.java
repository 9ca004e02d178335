/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.sqlscript;

import java.util.Map;
import kd.bos.db.DBRoute;

public class PreInsDataScriptBuilder {
    public PreInsDataScriptBuilder() { /*STUB*/ }
    public Map<String,Object> genInsertSQLScript(DBRoute p0, String p1, String p2, String p3, String p4, String p5) { /*STUB*/ throw new UnsupportedOperationException(); }
}
