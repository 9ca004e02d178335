/* Stand-in for the host platform (stubs/): not the host's code. The registry of form and entity definitions. */
package kd.bos.stub;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;

/**
 * Keeps form and entity definitions keyed by lower-case number and caches the entity types built
 * from them. The definitions are loaded lazily from every forms resource on the class path,
 * whether a folder or a jar. Adding a definition replaces any earlier one with that number, drops
 * its cached type and publishes it to MetadataDao. reset clears both maps, so the next call
 * reloads everything.
 */
public final class Meta {
    private static Map<String, JSONObject> defs;
    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();

    private Meta() { }

    public static synchronized Map<String, JSONObject> all() {
        if (defs == null) {
            defs = new LinkedHashMap<>();
            try {
                Enumeration<URL> urls = Meta.class.getClassLoader().getResources("forms");
                for (URL u : Collections.list(urls)) {
                    if ("file".equals(u.getProtocol())) {
                        load(new File(u.toURI()));
                    } else if ("jar".equals(u.getProtocol())) {
                        JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (e.getName().startsWith("forms/") && e.getName().endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("definitions: " + e.getMessage(), e);
            }
        }
        return defs;
    }

    /** Loads a definition file, or every *.json (definitions) and *.sql (scripts) in a folder. */
    public static void load(File f) throws Exception {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            java.util.Arrays.sort(files);
            for (File c : files) load(c);
        } else if (f.getName().endsWith(".json")) {
            add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } else if (f.getName().endsWith(".sql")) {
            Host.runScript(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
    }

    public static void add(String json) {
        Object o = JSON.parse(json);
        JSONArray arr = o instanceof JSONArray ? (JSONArray) o : new JSONArray(Collections.singletonList(o));
        for (Object d : arr) {
            JSONObject def = (JSONObject) d;
            all().put(def.getString("number").toLowerCase(), def);
            TYPES.remove(def.getString("number").toLowerCase());
            kd.bos.metadata.dao.MetadataDao.publish(def);
        }
    }

    /** The definition of a form or entity, or null. */
    public static JSONObject def(String number) {
        return number == null ? null : all().get(number.toLowerCase());
    }

    public static JSONObject need(String number) {
        JSONObject d = def(number);
        if (d == null) throw new IllegalArgumentException("no form or entity definition: " + number);
        return d;
    }

    /** The entity type built from a definition (cached), or null. */
    public static synchronized MainEntityType type(String number) {
        if (number == null) return null;
        String k = number.toLowerCase();
        MainEntityType t = TYPES.get(k);
        if (t == null && def(k) != null) {
            t = Types.build(def(k));
            TYPES.put(k, t);
        }
        return t;
    }

    public static synchronized void reset() {
        defs = null;
        TYPES.clear();
    }
}
