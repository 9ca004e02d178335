/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    public ComboItem() { /*STUB*/ }
    public ComboItem(LocaleString p0, String p1) { /*STUB*/ }
    public String getValue() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setCaption(LocaleString p0) { /*STUB*/ }
    public void setItemVisible(boolean p0) { /*STUB*/ }
    public void setValue(String p0) { /*STUB*/ }
}
