/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.sqlscript;

import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PreInsDataScriptBuilder {
    public PreInsDataScriptBuilder() { }

    /** Under "sql": one INSERT (columns as given, values as literals) per row of the table that the columns and where clause select. */
    public Map<String,Object> genInsertSQLScript(DBRoute route, String table, String columns, String where, String p4, String p5) {
        String select = "select " + columns + " from " + table + (where == null || where.trim().isEmpty() ? "" : " where " + where);
        String script = DB.query(route, select, rs -> {
            StringBuilder sb = new StringBuilder();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                sb.append("INSERT INTO ").append(table).append(" (").append(columns).append(") VALUES (");
                for (int i = 1; i <= md.getColumnCount(); i++) sb.append(i > 1 ? ", " : "").append(literal(rs.getObject(i)));
                sb.append(");\n");
            }
            return sb.toString();
        });
        Map<String, Object> out = new HashMap<>();
        out.put("sql", script);
        return out;
    }

    private static String literal(Object v) {
        if (v == null) return "NULL";
        if (v instanceof Number) return v.toString();
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
