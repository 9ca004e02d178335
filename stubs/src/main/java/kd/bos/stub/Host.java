/* Stand-in for the host platform (stubs/): not the host's code. Settings, recorded calls and the embedded database. */
package kd.bos.stub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Host {
    private static final Map<String, String> SETTINGS = new HashMap<>();
    private static final List<String> RECORDS = new ArrayList<>();
    private static Connection conn;
    private static int dbNo;

    private Host() { }

    /** A setting: set by the shell ({@code set key value}) or as the system property {@code kd.<key>}. */
    public static String setting(String key, String def) {
        String v = SETTINGS.get(key);
        if (v == null) v = System.getProperty("kd." + key);
        return v == null ? def : v;
    }

    public static boolean flag(String key, boolean def) {
        return Boolean.parseBoolean(setting(key, String.valueOf(def)));
    }

    public static void set(String key, String value) {
        if (value == null) SETTINGS.remove(key); else SETTINGS.put(key, value);
    }

    /** Records a call that only displays or notifies; the shell prints it. */
    public static void record(String line) {
        RECORDS.add(line);
    }

    public static List<String> drain() {
        List<String> out = new ArrayList<>(RECORDS);
        RECORDS.clear();
        return out;
    }

    /** The embedded database; its schema is loaded from every schema/*.sql on the class path. */
    public static synchronized Connection db() {
        if (conn == null) {
            try {
                String url = setting("db.url", "jdbc:h2:mem:host" + (dbNo++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
                conn = DriverManager.getConnection(url, "sa", "");
                runScript("create sequence if not exists kd_ids start with 100000000");
                for (String file : new String[] {"schema/host.sql", "schema/privacy.sql"}) {
                    Enumeration<URL> urls = Host.class.getClassLoader().getResources(file);
                    for (URL u : Collections.list(urls)) {
                        try (InputStream in = u.openStream()) {
                            runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("embedded database: " + e.getMessage(), e);
            }
        }
        return conn;
    }

    /** Runs statements separated by ';' at line ends. */
    public static void runScript(String script) throws Exception {
        try (Statement st = db().createStatement()) {
            StringBuilder sb = new StringBuilder();
            for (String line : script.split("\n")) {
                if (line.trim().startsWith("--")) continue;
                sb.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.execute(sb.toString().trim().replaceAll(";$", ""));
                    sb.setLength(0);
                }
            }
            if (sb.toString().trim().length() > 0) st.execute(sb.toString().trim());
        }
    }

    /** A fresh database and no settings or records (for tests). */
    public static synchronized void reset() {
        try {
            if (conn != null) conn.close();
        } catch (Exception ignored) {
            // closed anyway
        }
        conn = null;
        SETTINGS.clear();
        RECORDS.clear();
        Meta.reset();
    }
}
