/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
