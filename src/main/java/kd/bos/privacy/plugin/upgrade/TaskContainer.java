/*
 * Runs SingleHandler steps in the order they were added and collects the privacy task ids each one
 * produces. It then publishes all those tasks with one "btnpublish" operation and schedules a
 * daily PrivacyUpgradeMonitorJob carrying the notifier, channels and task ids. The first handler
 * that fails throws a RuntimeException whose message is its error code. This stops the run before
 * any publishing or scheduling, and earlier handlers' ids are not published.
 */
package kd.bos.privacy.plugin.upgrade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class TaskContainer {

	/**
	 * These codes are used as RuntimeException messages. Of these, only
	 * ERRORCODE_PUBLISHENCRYPTTASK is thrown in this class.
	 */
	public static final String ERRORCODE_SAVETAGERROR = "002";
	public static final String ERRORCODE_SAVESCHEMEERROR = "003";
	public static final String ERRORCODE_PUBLISHENCRYPTTASK = "004";
	public static final String ERRORCODE_UNKNOWN = "001";

	private List<SingleHandler> analyzers = new ArrayList<>(10);

	public void addAnalyzer(SingleHandler analyzer) {
		analyzers.add(analyzer);
		// Gives the handler a back-reference to this container before it runs.
		analyzer.setContainer(this);
	}

	public TaskContainer(Long notifierId, String msgChannels) {
		this.notifierId = notifierId;
		this.msgChannels = msgChannels;
	}

	private Long notifierId = null;
	private String msgChannels = "";

	public void run() {

		List<Object> taskIds = new ArrayList<Object>(10);

		// A failing handler throws immediately, so this flag is still true whenever the code after
		// the loop is reached.
		boolean success = true;
		for (SingleHandler it : analyzers) {
			it.run();
			if (!it.isSuccess()) {
				success = false;
				throw new RuntimeException(it.getErrorCode());
			}
			taskIds.addAll(it.getPrivacyTaskIds());
		}

		if (success) {

			// An empty id list skips publishing, but the monitor job is still created with an
			// empty task list.
			if (!taskIds.isEmpty()) {
				// All collected ids are published in one operation. A failed publish throws with its
				// error code, and no monitor job is scheduled.
				if (!OperationServiceHelper.executeOperate("btnpublish", "t_privacy_task", taskIds.toArray()).isSuccess()) {
					throw new RuntimeException(ERRORCODE_PUBLISHENCRYPTTASK);
				}
			}

			// 此处生成监听的job
			startEncryptMonitorTask(notifierId, msgChannels, taskIds);

		}
	}

	/**
	 * Creates the job, builds a plan from it, points the plan at the id returned by createJob,
	 * then enables the plan. A checked failure from enabling is rethrown unchecked.
	 */
	private void startEncryptMonitorTask(Long notifierId, String msgChannels, List<Object> taskIds) {

		JobInfo jobInfo = createJob(notifierId, msgChannels, taskIds);
		String jobId = ScheduleServiceHelper.createJob(jobInfo);

		PlanInfo scheduleInfo = createSchedule(jobInfo, new Date());
		// This replaces the job id copied from jobInfo in createSchedule with the id the schedule
		// service actually returned.
		scheduleInfo.setJobId(jobId);

		String schId = ScheduleServiceHelper.createPlan(scheduleInfo);

		List<String> schIds = new ArrayList<>(1);
		schIds.add(schId);

		try {
			ScheduleServiceHelper.enableSchedule(schIds);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private PlanInfo createSchedule(JobInfo jobInfo, Date startTime) {
		PlanInfo scheduleInfo = new PlanInfo();
		scheduleInfo.setId(DB.genGlobalLongId() + "");
		scheduleInfo.setJobId(jobInfo.getId());
		scheduleInfo.setName(jobInfo.getName());
		scheduleInfo.setNumber(jobInfo.getNumber());
		scheduleInfo.setEnable(true);
		scheduleInfo.setRepeatMode(RepeatModeEnum.ByDays);
		scheduleInfo.setEnable(true);
		Calendar start = Calendar.getInstance();
		start.setTime(new Date());
		scheduleInfo.setStartTime(start);
		// The start comes from the current time, and the end is startTime plus 30 days. Since
		// run() passes new Date(), the plan lives about 30 days, and the cron below fires at
		// 12:00:00 each day within that window.
		Calendar end = Calendar.getInstance();
		end.setTime(startTime);
		end.add(Calendar.DAY_OF_MONTH, 30);
		scheduleInfo.setEndTime(end);

		// 此操作每天执行一次
		scheduleInfo.setCronExpression("0 0 12 * * ?");

		return scheduleInfo;
	}

	private JobInfo createJob(Long notifierId, String msgChannels, List<Object> encryptTaskList) {
		// taskIds is stored as a JSON string, so the monitor job receives the ids as text and must
		// deserialize them.
		Map<String, Object> params = new HashMap<>(3);
		params.put("msgChannels", msgChannels);
		params.put("notifierId", notifierId);
		params.put("taskIds", SerializationUtils.toJsonString(encryptTaskList));

		JobInfo jobInfo = new JobInfo();
		jobInfo.setId(DB.genGlobalLongId() + "");
		// Concurrent runs are disabled, and the job runs as the user who triggered the upgrade.
		jobInfo.setRunConcurrently(false);
		jobInfo.setJobType(JobType.BIZ);
		jobInfo.setTaskDefineId(UpgradeUtils.NOTIFYTASKDEFINEDID);
		jobInfo.setTaskClassname(PrivacyUpgradeMonitorJob.class.getName());
		jobInfo.setParams(params);
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		// The name and number carry a second-precision timestamp such as "yyyyMMddHHmmss", so two
		// jobs created within the same second share both.
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		// 获得精确到秒的时间戳
		String dateStr = sdf.format(time);

		jobInfo.setName("PRI_PRESET_MONITOR" + dateStr);
		jobInfo.setNumber("PRI_PRESET_MONITOR" + dateStr);

		return jobInfo;
	}
}
