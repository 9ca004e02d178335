/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import java.util.Date;

public class DateTimeEdit extends FieldEdit {
    public DateTimeEdit() { }
    public void setMaxDate(Date p0) { /*STUB*/ }
    public void setMinDate(Date p0) { /*STUB*/ }
}
