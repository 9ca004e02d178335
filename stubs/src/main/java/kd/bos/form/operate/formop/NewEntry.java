/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {
    public NewEntry() { }

}
