/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.stub.Host;

public class DateTimeEdit extends FieldEdit {
    private Date minDate;
    private Date maxDate;

    public void setMinDate(Date d) {
        minDate = d;
        Host.record("date " + getKey() + " min " + new java.sql.Timestamp(d.getTime()));
    }

    public void setMaxDate(Date d) {
        maxDate = d;
        Host.record("date " + getKey() + " max " + new java.sql.Timestamp(d.getTime()));
    }

    public Date getMinDate() { return minDate; }
    public Date getMaxDate() { return maxDate; }
}
