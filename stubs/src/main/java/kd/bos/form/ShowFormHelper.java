/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public ShowFormHelper() { }
    public static ListShowParameter createShowListForm(String p0, boolean p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
