/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    private final String value;
    private final String name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public LocaleString getName() { return new LocaleString(name); }
    public String getValue() { return value; }
    public boolean isItemVisible() { return true; }
}
