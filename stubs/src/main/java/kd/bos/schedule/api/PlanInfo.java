/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.api;

import java.util.Calendar;

public class PlanInfo {
    public PlanInfo() { /*STUB*/ }
    public void setCronExpression(String p0) { /*STUB*/ }
    public void setEnable(boolean p0) { /*STUB*/ }
    public void setEndTime(Calendar p0) { /*STUB*/ }
    public void setId(String p0) { /*STUB*/ }
    public void setJobId(String p0) { /*STUB*/ }
    public void setName(String p0) { /*STUB*/ }
    public void setNumber(String p0) { /*STUB*/ }
    public void setRepeatMode(RepeatModeEnum p0) { /*STUB*/ }
    public void setStartTime(Calendar p0) { /*STUB*/ }
}
