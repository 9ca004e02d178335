/* Stand-in for the host platform (stubs/): not the host's code. Jobs and plans are rows of sch_job / sch_schedule; the shell prints what is created and enabled. */
package kd.bos.servicehelper.schedule;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.service.KDDateUtils;
import kd.bos.stub.Host;
import kd.bos.stub.Orm;

public class ScheduleServiceHelper {
    private static final DBRoute SYS = DBRoute.of("sys");

    public ScheduleServiceHelper() { }

    /** Stores the job (enabled); its task definition is registered under the job's define id when new. */
    public static String createJob(JobInfo job) {
        String id = job.getId() != null ? job.getId() : String.valueOf(DB.genGlobalLongId());
        if (Orm.rows("select fid from t_sch_taskdefine where fid = ?", job.getTaskDefineId()).isEmpty()) {
            DB.execute(SYS, "insert into t_sch_taskdefine (fid, number, name, classname) values (?, ?, ?, ?)",
                    new Object[] {job.getTaskDefineId(), job.getTaskDefineId(), job.getTaskClassname(), job.getTaskClassname()});
        }
        String params = SerializationUtils.toJsonString(job.getParams());
        DB.execute(SYS, "insert into t_sch_job (fid, number, name, jobtype, taskclassname, classname, params, runbyuserid, runconcurrently, status)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, '1')", new Object[] {id, job.getNumber(), job.getName(), String.valueOf(job.getJobType()),
                job.getTaskDefineId(), job.getTaskClassname(), params, job.getRunByUserId(), job.isRunConcurrently() ? "1" : "0"});
        Host.record("schedule: job " + id + " " + job.getNumber() + " type=" + job.getJobType() + " define=" + job.getTaskDefineId()
                + " class=" + job.getTaskClassname() + " params=" + params);
        return id;
    }

    /** Stores the plan, not yet enabled. */
    public static String createPlan(PlanInfo plan) {
        String id = plan.getId() != null ? plan.getId() : String.valueOf(DB.genGlobalLongId());
        DB.execute(SYS, "insert into t_sch_schedule (fid, number, name, job, status, repeatmode, cronexpression, starttime, endtime)"
                + " values (?, ?, ?, ?, '0', ?, ?, ?, ?)", new Object[] {id, plan.getNumber(), plan.getName(), plan.getJobId(),
                String.valueOf(plan.getRepeatMode()), plan.getCronExpression(), time(plan.getStartTime()), time(plan.getEndTime())});
        Host.record("schedule: plan " + id + " " + plan.getNumber() + " job=" + plan.getJobId() + " cron=" + plan.getCronExpression()
                + " repeat=" + plan.getRepeatMode() + " from=" + time(plan.getStartTime()) + " to=" + time(plan.getEndTime()));
        return id;
    }

    public static void enableSchedule(List<String> planIds) {
        for (String id : planIds) DB.execute(SYS, "update t_sch_schedule set status = '1' where fid = ?", new Object[] {id});
        Host.record("schedule: enabled " + planIds);
    }

    /** The next run of each plan after now within its window, from its cron; null when there is none. */
    public static Map<String, ZonedDateTime> queryNextExecuteTime(String[] planIds) {
        Map<String, ZonedDateTime> out = new LinkedHashMap<>();
        ZoneId zone = KDDateUtils.getSysTimeZone().toZoneId();
        for (String id : planIds) {
            List<Map<String, Object>> rows = Orm.rows("select cronexpression, starttime, endtime from t_sch_schedule where fid = ?", id);
            if (rows.isEmpty()) continue;
            Map<String, Object> r = rows.get(0);
            LocalDateTime from = LocalDateTime.now(zone).withNano(0).plusSeconds(1);
            if (r.get("starttime") != null) from = max(from, zoned((Timestamp) r.get("starttime"), zone));
            // A plan with no end time is searched only five years ahead here, so a rarely firing
            // cron gives null, while the platform scheduler has no such cap.
            LocalDateTime to = r.get("endtime") == null ? from.plusYears(5) : zoned((Timestamp) r.get("endtime"), zone);
            LocalDateTime next = next((String) r.get("cronexpression"), from, to);
            out.put(id, next == null ? null : next.atZone(zone));
        }
        return out;
    }

    /** The first time from "from" to "to" that a cron "s m h dom month dow [year]" of numbers, '*' and '?' names. */
    static LocalDateTime next(String cron, LocalDateTime from, LocalDateTime to) {
        if (cron == null) return null;
        String[] f = cron.trim().split("\\s+");
        Integer[] v = new Integer[7];
        // A field that is not a plain number, '*' or '?', such as 0/5 or 1-3, makes
        // Integer.valueOf throw NumberFormatException here, while the platform's cron accepts
        // ranges, lists and steps.
        for (int i = 0; i < f.length && i < 7; i++) v[i] = "*".equals(f[i]) || "?".equals(f[i]) ? null : Integer.valueOf(f[i]);
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
            if (v[6] != null && d.getYear() > v[6]) return null;
            // The day-of-week field v[5] is never checked here, so a cron such as 0 0 9 ? * 2
            // matches every day at 09:00, not only on the named weekday as the platform's
            // scheduler would.
            if (!is(v[6], d.getYear()) || !is(v[4], d.getMonthValue()) || !is(v[3], d.getDayOfMonth())) continue;
            for (int h = 0; h < 24; h++) {
                for (int m = 0; m < 60; m++) {
                    for (int s = 0; s < 60; s++) {
                        LocalDateTime t = d.atTime(h, m, s);
                        if (is(v[2], h) && is(v[1], m) && is(v[0], s) && !t.isBefore(from)) return t.isAfter(to) ? null : t;
                    }
                }
            }
        }
        return null;
    }

    private static boolean is(Integer want, int actual) { return want == null || want == actual; }

    private static LocalDateTime max(LocalDateTime a, LocalDateTime b) { return a.isAfter(b) ? a : b; }

    private static LocalDateTime zoned(Timestamp t, ZoneId zone) { return t.toInstant().atZone(zone).toLocalDateTime(); }

    private static Timestamp time(Calendar c) { return c == null ? null : new Timestamp(c.getTimeInMillis()); }
}
