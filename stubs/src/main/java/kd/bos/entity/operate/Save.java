/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save() { }

}
