/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.schedule;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;

public class ScheduleServiceHelper {
    public ScheduleServiceHelper() { }
    public static String createJob(JobInfo p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static String createPlan(PlanInfo p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static void enableSchedule(List<String> p0) { /*STUB*/ }
    public static Map<String,ZonedDateTime> queryNextExecuteTime(String[] p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
