/* Stand-in for the host platform (stubs/): not the host's code. Runs the project's SQL on the embedded database. */
package kd.bos.db;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.stub.Host;
import kd.bos.stub.Rows;

/**
 * In this stub every method that takes a DBRoute ignores it and runs against the one embedded
 * connection from Host.db(), while the platform's DB uses the route key to choose which database
 * the SQL goes to.
 */
public class DB {
    /** The host dialect, accepted just before execution: trailing ';', delete without FROM. */
    static String rewrite(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) s = s.substring(0, s.length() - 1).trim();
        return s.replaceFirst("(?is)^delete\\s+(?!from\\s)", "delete from ");
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws Exception {
        PreparedStatement ps = Host.db().prepareStatement(rewrite(sql));
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i] instanceof kd.bos.dataentity.SqlParameter ? ((kd.bos.dataentity.SqlParameter) params[i]).getValue() : params[i];
            if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)) v = new java.sql.Timestamp(((java.util.Date) v).getTime());
            if (v instanceof Boolean) v = (Boolean) v ? "1" : "0";
            ps.setObject(i + 1, v);
        }
        return ps;
    }

    private static RuntimeException fail(Exception e, String sql) {
        return e instanceof RuntimeException && !(e instanceof IllegalStateException) ? (RuntimeException) e
                : new IllegalStateException(e.getMessage() + "; sql: " + sql, e);
    }

    public static boolean execute(DBRoute route, String sql) { return execute(route, sql, null); }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.execute();
        } catch (Exception e) {
            throw fail(e, sql);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] out = new int[params.size()];
        for (int i = 0; i < out.length; i++) {
            try (PreparedStatement ps = prepare(sql, params.get(i))) {
                out[i] = ps.executeUpdate();
            } catch (Exception e) {
                throw fail(e, sql);
            }
        }
        return out;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw fail(e, sql);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) { return query(route, sql, null, handler); }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) { return queryDataSet(algoKey, route, sql, null); }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new Rows(kd.bos.stub.Orm.rows(sql, params));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static boolean exitsTable(DBRoute route, String table) {
        try (ResultSet rs = Host.db().getMetaData().getTables(null, null, table.toUpperCase(), null)) {
            return rs.next();
        } catch (Exception e) {
            throw fail(e, table);
        }
    }

    /** Column names of a table in lower case (a new list). */
    public static List<String> getColumnNames(DBRoute route, String table) {
        List<String> out = new ArrayList<>();
        try {
            DatabaseMetaData md = Host.db().getMetaData();
            try (ResultSet rs = md.getColumns(null, null, table.toUpperCase(), null)) {
                while (rs.next()) out.add(rs.getString("COLUMN_NAME").toLowerCase());
            }
        } catch (Exception e) {
            throw fail(e, table);
        }
        return out;
    }

    public static long genLongId(String table) { return genGlobalLongId(); }

    public static long genGlobalLongId() {
        return query(null, "select next value for kd_ids", rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) ids[i] = genGlobalLongId();
        return ids;
    }

    public static String genStringId(String table) { return Long.toString(genGlobalLongId(), 36).toUpperCase(); }

    public static String[] genStringIds(String table, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) ids[i] = genStringId(table);
        return ids;
    }
}
