/*
 * Gathers static helpers for the privacy upgrade flow: a switch that needs both the privacy data
 * center and a tenant property, checks on the sys database and the scheduler for an agreement
 * record or a pending upgrade job, and a writer for operation logs. The switch and the log writer
 * read the current RequestContext, so they need a request with tenant and user set.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.session.SystemPropertyUtils;

public class UpgradeUtils {

	private static final String PRIVACYCENTER_UPGRADE_ENABLE = "privacycenter.upgrade.enable";
	public static final String UPGRADETASKDEFINEDID = "3QN4T3ZUHZXJ";
	public static final String NOTIFYTASKDEFINEDID = "3RQMCHWP9T2H";

	/**
	 * Returns false when the privacy data center is off, whatever the property says; otherwise
	 * Boolean.parseBoolean decides, so "TRUE" enables, while "yes", a blank or a missing value
	 * disables.
	 */
	public static boolean isEnableUpgrade() {
		if (!PrivacyDataCenterManager.isEnable()) {
			return false;
		}
		String param = SystemPropertyUtils.getProptyByTenant(PRIVACYCENTER_UPGRADE_ENABLE,
				RequestContext.get().getTenantId());
		if (StringUtils.isNotEmpty(param)) {
			return Boolean.parseBoolean(param);
		}
		return false;
	}

	public static boolean existAgreement() {

		// With no row in the result the count falls back to 0, so any row in the protocol table
		// makes this true.
		int size = DB.query(DBRoute.of("sys"), "select count(1) from t_privacy_upgradeprotocol", rs -> {
			if (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		});

		return size > 0;
	}

	public static boolean existWaitingExecTask() {

		// Keeps only schedules whose job runs the upgrade task class and where both the schedule
		// and the job have status "1".
		QFilter[] jobFilters = new QFilter[] { new QFilter("job.taskclassname.id", QCP.equals, UPGRADETASKDEFINEDID),
				new QFilter("status", QCP.equals, "1"), new QFilter("job.status", QCP.equals, "1") };

		List<Object> schIds = QueryServiceHelper.queryPrimaryKeys("sch_schedule", jobFilters, null, -1);

		Map<String, ZonedDateTime> map = ScheduleServiceHelper
				.queryNextExecuteTime(schIds.toArray(new String[schIds.size()]));

		Timestamp ts = new Timestamp(new Date().getTime());
		// isAfter compares instants, so the zone chosen here does not change the result; an empty
		// map or only null times give false.
		ZonedDateTime current = ts.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId());

		for (Entry<String, ZonedDateTime> it : map.entrySet()) {
			ZonedDateTime dateTime = it.getValue();
			if (dateTime == null) {
				// no next execution time for this schedule
				continue;
			}
			if (dateTime.isAfter(current)) {
				return true;
			}
		}

		return false;
	}

	public static void addOpLog(String formId, String opName, String opDesc, String detail) {

		// The trace id, detail text and time are serialized to JSON and stored as the log's
		// modify-content tag.
		Map<String, Object> content = new HashMap<String, Object>(10);
		content.put("traceId", RequestContext.get().getTraceId());
		content.put("detail", detail);
		content.put("time", new Date());

		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		appLogInfo.setBizAppID(BizAppServiceHelp.getAppIdByAppNumber("privacy"));
		appLogInfo.setBizObjID(formId);
		appLogInfo.setOrgID(RequestContext.get().getOrgId());
		appLogInfo.setOpTime(new Date());
		appLogInfo.setClientType(RequestContext.get().getClient());
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDesc);
		appLogInfo.setModifyContentTag(SerializationUtils.toJsonString(content));
		LogServiceHelper.addLog(appLogInfo);

	}
}
