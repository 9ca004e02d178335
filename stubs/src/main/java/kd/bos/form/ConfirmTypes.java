/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import kd.bos.entity.operate.Save;

public enum ConfirmTypes {
    Save;

}
