/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    public ValueMapItem() { }
    public LocaleString getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public boolean isItemVisible() { /*STUB*/ throw new UnsupportedOperationException(); }
}
