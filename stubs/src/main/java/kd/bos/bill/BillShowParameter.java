/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    public BillShowParameter() { }

}
