/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/** A filter on property paths; and/or change this filter. Evaluated against loaded objects. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter f) {
        nests.add(new Object[] {"and", f});
        return this;
    }

    public QFilter or(QFilter f) {
        nests.add(new Object[] {"or", f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The property paths this filter names, nested ones included. */
    public List<String> properties() {
        List<String> out = new ArrayList<>();
        out.add(property);
        for (Object[] n : nests) out.addAll(((QFilter) n[1]).properties());
        return out;
    }

    /** Whether the values that "resolve" gives for a path satisfy this filter (any value counts; null is unequal to nothing, as in SQL). */
    public boolean test(Function<String, List<Object>> resolve) {
        boolean r = self(resolve.apply(property));
        for (Object[] n : nests) {
            boolean o = ((QFilter) n[1]).test(resolve);
            r = "and".equals(n[0]) ? r && o : r || o;
        }
        return r;
    }

    private boolean self(List<Object> actual) {
        if (cp.equals("not in")) {
            for (Object a : actual) if (inValues(a)) return false;
            return true;
        }
        if (actual.isEmpty()) actual = Arrays.asList((Object) null);
        for (Object a : actual) if (match(a)) return true;
        return false;
    }

    private boolean inValues(Object a) {
        for (Object v : values()) if (compare(a, v) == 0) return true;
        return false;
    }

    private List<Object> values() {
        if (value instanceof Collection) return new ArrayList<>((Collection<?>) value);
        if (value instanceof Object[]) return Arrays.asList((Object[]) value);
        if (value != null && value.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) l.add(java.lang.reflect.Array.get(value, i));
            return l;
        }
        return Arrays.asList(value);
    }

    private boolean match(Object a) {
        switch (cp) {
            case "=": return compare(a, value) == 0;
            case "!=": case "<>": return a != null && compare(a, value) != 0;
            case "in": return inValues(a);
            case ">": return compare(a, value) > 0;
            case ">=": return compare(a, value) >= 0;
            case "<": return compare(a, value) < 0;
            case "<=": return compare(a, value) <= 0;
            case "like": case "not like":
                StringBuilder re = new StringBuilder("(?s)");
                for (char c : String.valueOf(value).toCharArray()) {
                    re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
                }
                boolean m = a != null && norm(a).toString().matches(re.toString());
                return cp.equals("like") == m;
            case "is null": return a == null || "".equals(a);
            case "is not null": return a != null && !"".equals(a);
            default: throw new IllegalArgumentException("filter operator " + cp);
        }
    }

    private static Object norm(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Character) return v.toString();
        if (v instanceof Date) return ((Date) v).getTime();
        return v;
    }

    /** Numbers by value, everything else by its text; null is equal only to null or "". */
    static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) return (a == null ? "" : a.toString()).compareTo(b == null ? "" : b.toString());
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] n : nests) sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        return sb.toString();
    }
}
