/* Stand-in for the host platform (stubs/): not the host's code. Loads and saves definition-typed objects on the embedded database. */
package kd.bos.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Maps definition-typed DynamicObjects onto tables of the embedded database. A read selects a
 * whole table by alias, fills the plain columns and loads basedata references to a limited depth,
 * then reads localized _l rows, multi-select rows and entry tables by fid. Filters, sort keys and
 * flat-query fields are evaluated in memory on loaded objects through resolve. Save deletes the
 * header row and rewrites it with its children in one transaction.
 */
public final class Orm {
    private static final int REF_DEPTH = 2;
    private static final kd.bos.db.DBRoute SYS = kd.bos.db.DBRoute.of("sys");

    private Orm() { }

    public static MainEntityType type(String entity) {
        MainEntityType t = Meta.type(entity);
        if (t == null) throw new IllegalArgumentException("no entity definition: " + entity);
        return t;
    }

    /** The referenced object with that pk, or null. */
    public static DynamicObject loadRef(String ref, Object pk) {
        return loadById(Meta.type(ref), pk, 1);
    }

    public static DynamicObject loadById(MainEntityType t, Object pk, int depth) {
        // A null, empty or "0" pk gives null, as does a type without a table alias; for a long id,
        // a non-numeric pk also gives null instead of reaching the query.
        if (t == null || pk == null || "".equals(pk.toString()) || "0".equals(pk.toString()) || t.getAlias() == null) return null;
        if ("long".equals(t.find("id").getKind()) && !pk.toString().trim().matches("-?\\d+")) return null;
        List<DynamicObject> l = read(t, "fid = ?", pk, depth);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Header objects with entries, localized texts and references, in pk order, that pass the filters. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        // Every row of the table is read and the filters are applied afterwards in memory.
        for (DynamicObject o : read(type(entity), null, null, 0)) {
            if (accept(o, filters, Collections.emptyMap())) out.add(o);
        }
        return out;
    }

    public static boolean accept(DynamicObject o, QFilter[] filters, Map<String, DynamicObject> rows) {
        if (filters == null) return true;
        for (QFilter f : filters) {
            if (f != null && !f.test(p -> resolve(o, p, rows))) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- reading

    private static List<DynamicObject> read(DynamicObjectType t, String where, Object arg, int depth) {
        List<DynamicObject> out = new ArrayList<>();
        String sql = "select * from " + t.getAlias() + (where == null ? "" : " where " + where)
                + (t.find("seq") != null ? " order by fseq" : " order by " + t.find("id").getAlias());
        try (PreparedStatement ps = Host.db().prepareStatement(sql)) {
            if (arg != null) ps.setObject(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                Set<String> cols = columns(rs.getMetaData());
                while (rs.next()) {
                    DynamicObject o = new DynamicObject(t);
                    for (DynamicProperty p : t.getProperties()) {
                        String c = p.getAlias().toLowerCase();
                        // Entry collections and localized texts come from other tables in
                        // readChildren; a property whose column the table lacks stays unset.
                        if (p.getItemType() != null || p.isLocalized() || !cols.contains(c)) continue;
                        Object v = rs.getObject(c);
                        if ("basedata".equals(p.getKind())) {
                            o.set(p.getName() + "_id", v);
                            // The _id value is always set, but the reference object is fetched
                            // only while depth < REF_DEPTH (2): from load (depth 0) this fills
                            // references and their references, and from loadRef (depth 1) it fills
                            // one level.
                            if (depth < REF_DEPTH) o.set(p.getName(), loadById(Meta.type(p.getRef()), v, depth + 1));
                        } else if (v != null) {
                            o.set(p.getName(), v instanceof java.sql.Clob ? ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length()) : v);
                        }
                    }
                    out.add(o);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + "; sql: " + sql, e);
        }
        for (DynamicObject o : out) readChildren(t, o, depth);
        return out;
    }

    private static void readChildren(DynamicObjectType t, DynamicObject o, int depth) {
        Object pk = o.getPkValue();
        boolean entry = t.find("seq") != null;
        for (DynamicProperty p : t.getProperties()) {
            if (p.isLocalized()) {
                LocaleString s = (LocaleString) o.get(p.getName());
                for (Map<String, Object> r : rows("select * from " + t.getAlias() + "_l where " + (entry ? "fentryid" : "fid") + " = ?", pk)) {
                    Object v = r.get(p.getAlias().toLowerCase());
                    if (v != null) s.put(String.valueOf(r.get("flocaleid")), v.toString());
                }
            } else if ("mulbasedata".equals(p.getKind())) {
                DynamicObjectCollection c = o.getDynamicObjectCollection(p.getName());
                for (Map<String, Object> r : rows("select * from " + p.getItemType().getAlias() + " where fid = ? order by fpkid", pk)) {
                    DynamicObject row = new DynamicObject(p.getItemType());
                    row.set("id", r.get("fpkid"));
                    row.set("fbasedataid_id", r.get("fbasedataid"));
                    if (depth < REF_DEPTH) row.set("fbasedataid", loadRef(p.getItemType().find("fbasedataid").getRef(), r.get("fbasedataid")));
                    c.add(row);
                }
            } else if (p.getItemType() != null) {
                o.getDynamicObjectCollection(p.getName()).addAll(read(p.getItemType(), "fid = ?", pk, depth));
            }
        }
    }

    static Set<String> columns(ResultSetMetaData md) throws Exception {
        Set<String> cols = new HashSet<>();
        for (int i = 1; i <= md.getColumnCount(); i++) cols.add(md.getColumnLabel(i).toLowerCase());
        return cols;
    }

    /** Rows of a query as maps keyed by lower-case column label. */
    public static List<Map<String, Object>> rows(String sql, Object... args) {
        return DB.query(SYS, sql, args, rs -> {
            List<Map<String, Object>> l = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> m = new HashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) m.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                l.add(m);
            }
            return l;
        });
    }

    // ---------------------------------------------------------------- paths and flat queries

    /** The values a property path ("a", "entry.b", "ref.c", "ref_id", a pk column) has on an object. */
    public static List<Object> resolve(DynamicObject o, String path, Map<String, DynamicObject> rows) {
        List<Object> out = new ArrayList<>();
        walk(o, path.trim(), rows, out);
        return out;
    }

    private static void walk(DynamicObject o, String path, Map<String, DynamicObject> rows, List<Object> out) {
        if (o == null) return;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        DynamicObjectType t = o.getDataEntityType();
        DynamicProperty p = t.find(head);
        // A segment may also name the pk column alias, such as "fid", which then resolves to the
        // id property.
        if (p == null && head.equalsIgnoreCase(t.find("id") == null ? "" : t.find("id").getAlias())) p = t.find("id");
        // An unknown head counts as a dynamic property only at the end of the path; otherwise a
        // leading entity name is skipped ("bos_user.name" walks "name"), and anything else throws.
        if (p == null) {
            if (rest == null && o.containsProperty(head)) out.add(o.get(head));
            else if (rest == null || !head.equalsIgnoreCase(t.getName())) throw new IllegalArgumentException("no property " + path + " on " + t.getName());
            else walk(o, rest, rows, out);
            return;
        }
        Object v = o.get(p.getName());
        if (p.getItemType() != null) {
            // In a flat query, the current entry row from rows stands in for the whole collection,
            // so only one entry row is walked at a time.
            Collection<DynamicObject> items = rows.containsKey(p.getName().toLowerCase())
                    ? Collections.singletonList(rows.get(p.getName().toLowerCase())) : (DynamicObjectCollection) v;
            for (DynamicObject r : items) {
                if ("mulbasedata".equals(p.getKind())) walk(r, rest == null ? "fbasedataid_id" : "fbasedataid." + rest, rows, out);
                else if (rest != null) walk(r, rest, rows, out);
            }
        } else if (v instanceof DynamicObject) {
            if (rest == null) out.add(((DynamicObject) v).getPkValue());
            else walk((DynamicObject) v, rest, rows, out);
        } else if (rest == null) {
            if ("basedata".equals(p.getKind())) out.add(o.get(p.getName() + "_id"));
            else out.add(v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v);
        }
    }

    /** A flat query: one row per header (or per entry row when an entry is named), the selected paths as properties. */
    public static DynamicObjectCollection query(String entity, String selects, QFilter[] filters, String orderBy, int top) {
        MainEntityType t = type(entity);
        List<String[]> fields = new ArrayList<>();
        for (String s : selects.split(",")) {
            if (s.trim().isEmpty()) continue;
            String[] pa = s.trim().split("(?i)\\s+as\\s+");
            fields.add(new String[] {pa[0].trim(), pa.length > 1 ? pa[1].trim() : pa[0].trim()});
        }
        List<String> paths = new ArrayList<>();
        for (String[] f : fields) paths.add(f[0]);
        if (filters != null) for (QFilter f : filters) if (f != null) paths.addAll(f.properties());
        if (orderBy != null) for (String o : orderBy.split(",")) paths.add(o.trim().split("\\s+")[0]);
        String entry = null;
        for (String p : paths) {
            // The last path that crosses an entry other than a multi-select one decides which
            // entry splits the output into rows.
            DynamicProperty ep = p.contains(".") ? t.find(p.substring(0, p.indexOf('.'))) : null;
            if (ep != null && ep.getItemType() != null && !"mulbasedata".equals(ep.getKind())) entry = ep.getName().toLowerCase();
        }
        DynamicObjectType flat = new DynamicObjectType(t.getName(), null);
        for (String[] f : fields) flat.addProperty(new DynamicProperty(f[1], "any", new JSONObject(), flat));
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject o : read(t, null, null, 0)) {
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : o.getDynamicObjectCollection(entry);
            // A header with no entry rows still gives one output row, with an empty entry row in
            // the context.
            if (entryRows.isEmpty()) entryRows = Collections.singletonList(null);
            for (DynamicObject r : entryRows) {
                Map<String, DynamicObject> ctx = new HashMap<>();
                if (entry != null) ctx.put(entry, r == null ? new DynamicObject(t.find(entry).getItemType()) : r);
                if (accept(o, filters, ctx)) rows.add(new Object[] {o, ctx});
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Object[]> cmp = null;
            for (String ob : orderBy.split(",")) {
                String[] pa = ob.trim().split("\\s+");
                // Each sort key is the first value of its path; compare puts null first and
                // compares numbers by double value, so Integer 2 sorts before Long 10.
                Comparator<Object[]> c = Comparator.comparing(r -> first((DynamicObject) r[0], pa[0], ctx(r)), Orm::compare);
                if (pa.length > 1 && pa[1].equalsIgnoreCase("desc")) c = c.reversed();
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            rows.sort(cmp);
        }
        DynamicObjectCollection out = new DynamicObjectCollection(flat, null);
        for (Object[] r : rows) {
            // A negative top means no limit, and a top of 0 gives an empty collection.
            if (top >= 0 && out.size() >= top) break;
            DynamicObject row = new DynamicObject(flat);
            for (String[] f : fields) row.set(f[1], first((DynamicObject) r[0], f[0], ctx(r)));
            out.add(row);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> ctx(Object[] r) { return (Map<String, DynamicObject>) r[1]; }

    private static Object first(DynamicObject o, String path, Map<String, DynamicObject> rows) {
        List<Object> l = resolve(o, path, rows);
        return l.isEmpty() ? null : l.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    // ---------------------------------------------------------------- writing

    /** Saves a header object with its entries, localized rows and multi-select rows, in one transaction. */
    public static void save(DynamicObject o) {
        try (kd.bos.db.tx.TXHandle tx = kd.bos.db.tx.TX.required()) {
            try {
                write(o.getDataEntityType(), o, null);
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    private static void write(DynamicObjectType t, DynamicObject o, Object parent) {
        boolean entry = parent != null;
        Object pk = o.getPkValue();
        // A new object gets a generated long id before it is written, so it comes back with its pk
        // set.
        if (pk == null || "0".equals(pk.toString()) || "".equals(pk.toString())) {
            o.set("id", DB.genLongId(t.getAlias()));
            pk = o.getPkValue();
        }
        Set<String> cols = new HashSet<>(lower(DB.getColumnNames(SYS, t.getAlias())));
        Map<String, Object> values = new LinkedHashMap<>();
        for (DynamicProperty p : t.getProperties()) {
            String c = p.getAlias().toLowerCase();
            if (p.getItemType() != null || !cols.contains(c)) continue;
            values.put(c, toDb(p, o));
        }
        if (entry) values.put("fid", parent);
        String idCol = t.find("id").getAlias();
        // Only headers delete their old row here, because deleteEntries has already cleared the
        // entry rows under the parent pk.
        if (!entry) DB.execute(SYS, "delete from " + t.getAlias() + " where " + idCol + " = ?", new Object[] {pk});
        List<String> names = new ArrayList<>(values.keySet());
        DB.execute(SYS, "insert into " + t.getAlias() + " (" + String.join(",", names) + ") values ("
                + String.join(",", Collections.nCopies(names.size(), "?")) + ")", values.values().toArray());
        boolean hasL = false;
        for (DynamicProperty p : t.getProperties()) hasL |= p.isLocalized();
        if (hasL) writeLocalized(t, o, entry);
        for (DynamicProperty p : t.getProperties()) {
            if (p.getItemType() == null) continue;
            DynamicObjectType it = p.getItemType();
            if ("mulbasedata".equals(p.getKind())) {
                DB.execute(SYS, "delete from " + it.getAlias() + " where fid = ?", new Object[] {pk});
                for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) {
                    DB.execute(SYS, "insert into " + it.getAlias() + " (fpkid, fid, fbasedataid) values (?, ?, ?)",
                            new Object[] {DB.genLongId(it.getAlias()), pk, r.get("fbasedataid_id")});
                }
                continue;
            }
            deleteEntries(it, pk);
            int seq = 1;
            for (DynamicObject r : o.getDynamicObjectCollection(p.getName())) {
                // Entry rows are renumbered 1, 2, 3 in collection order, and each is written with
                // the header pk as its fid.
                r.set("seq", seq++);
                write(it, r, pk);
            }
        }
    }

    private static void writeLocalized(DynamicObjectType t, DynamicObject o, boolean entry) {
        String key = entry ? "fentryid" : "fid";
        DB.execute(SYS, "delete from " + t.getAlias() + "_l where " + key + " = ?", new Object[] {o.getPkValue()});
        Set<String> cols = new HashSet<>(lower(DB.getColumnNames(SYS, t.getAlias() + "_l")));
        Map<String, Map<String, Object>> byLocale = new LinkedHashMap<>();
        for (DynamicProperty p : t.getProperties()) {
            if (!p.isLocalized() || !cols.contains(p.getAlias().toLowerCase())) continue;
            for (Map.Entry<String, String> e : ((LocaleString) o.get(p.getName())).entrySet()) {
                byLocale.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(p.getAlias().toLowerCase(), e.getValue());
            }
        }
        for (Map.Entry<String, Map<String, Object>> e : byLocale.entrySet()) {
            List<String> names = new ArrayList<>(e.getValue().keySet());
            List<Object> args = new ArrayList<>(e.getValue().values());
            names.add(0, "flocaleid");
            args.add(0, e.getKey());
            names.add(0, key);
            args.add(0, o.getPkValue());
            names.add(0, "fpkid");
            args.add(0, DB.genStringId(t.getAlias() + "_l"));
            DB.execute(SYS, "insert into " + t.getAlias() + "_l (" + String.join(",", names) + ") values ("
                    + String.join(",", Collections.nCopies(names.size(), "?")) + ")", args.toArray());
        }
    }

    private static void deleteEntries(DynamicObjectType it, Object parentPk) {
        for (DynamicProperty p : it.getProperties()) {
            if (p.isLocalized()) {
                DB.execute(SYS, "delete from " + it.getAlias() + "_l where fentryid in (select fentryid from " + it.getAlias() + " where fid = ?)", new Object[] {parentPk});
                break;
            }
        }
        DB.execute(SYS, "delete from " + it.getAlias() + " where fid = ?", new Object[] {parentPk});
    }

    private static Object toDb(DynamicProperty p, DynamicObject o) {
        if ("basedata".equals(p.getKind())) return o.get(p.getName() + "_id");
        Object v = o.get(p.getName());
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof ILocaleString) return ((ILocaleString) v).getLocaleValue();
        if (v instanceof java.util.Date) return new java.sql.Timestamp(((java.util.Date) v).getTime());
        return v;
    }

    /** Deletes header rows with their entries, localized and multi-select rows. */
    public static void delete(MainEntityType t, Object pk) {
        for (DynamicProperty p : t.getProperties()) {
            if ("mulbasedata".equals(p.getKind())) DB.execute(SYS, "delete from " + p.getItemType().getAlias() + " where fid = ?", new Object[] {pk});
            else if (p.getItemType() != null) deleteEntries(p.getItemType(), pk);
            else if (p.isLocalized()) DB.execute(SYS, "delete from " + t.getAlias() + "_l where fid = ?", new Object[] {pk});
        }
        DB.execute(SYS, "delete from " + t.getAlias() + " where fid = ?", new Object[] {pk});
    }

    private static List<String> lower(List<String> l) {
        List<String> out = new ArrayList<>();
        for (String s : l) out.add(s.toLowerCase());
        return out;
    }
}
