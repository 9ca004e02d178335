/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() { }

    public String getLocaleValue_zh_CN() { return get("zh_CN"); }
}
