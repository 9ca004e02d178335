/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String,String> implements ILocaleString {
    public LocaleString() { /*STUB*/ }
    public LocaleString(String p0) { /*STUB*/ }
    public static LocaleString fromMap(Map<String,String> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getLocaleValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setItem(String p0, String p1) { /*STUB*/ }
}
