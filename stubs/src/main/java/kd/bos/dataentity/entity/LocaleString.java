/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.stub.Host;

/** Texts by language id; the current language comes from the setting "lang" (default zh_CN). */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public LocaleString() { }

    public LocaleString(String text) {
        put(current(), text);
    }

    public static String current() { return Host.setting("lang", "zh_CN"); }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString s = new LocaleString();
        if (map != null) s.putAll(map);
        return s;
    }

    public String getLocaleValue() {
        String v = get(current());
        if (v == null) v = get("zh_CN");
        if (v == null && !isEmpty()) v = values().iterator().next();
        return v;
    }

    public void setItem(String localeId, String text) { put(localeId, text); }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
