/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {
    public JobInfo() { /*STUB*/ }
    public String getId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getNumber() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setId(String p0) { /*STUB*/ }
    public void setJobType(JobType p0) { /*STUB*/ }
    public void setName(String p0) { /*STUB*/ }
    public void setNumber(String p0) { /*STUB*/ }
    public void setParams(Map<String,Object> p0) { /*STUB*/ }
    public void setRunByUserId(long p0) { /*STUB*/ }
    public void setRunConcurrently(boolean p0) { /*STUB*/ }
    public void setTaskClassname(String p0) { /*STUB*/ }
    public void setTaskDefineId(String p0) { /*STUB*/ }
}
