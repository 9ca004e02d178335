/*
 * Decides which privacy-upgrade form, if any, the portal shows to the current user. It returns
 * null when upgrading is disabled or no tagged entity exists in form metadata. It returns a
 * hidden-form result for non-admins, when a waiting upgrade task exists, or when every matching
 * template row already has a successful history record. Otherwise it picks a form by admin type.
 * getExistEntity supplies the entity numbers that restrict both template queries.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.AdminType;
import kd.bos.portal.model.PortalFormShowInfo;
import kd.bos.portal.service.IExtPrivacyStatementService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ShowUpgradeGuidePlugin implements IExtPrivacyStatementService {

	private static final Log log = LogFactory.getLog(ShowUpgradeGuidePlugin.class);

	@Override
	public PortalFormShowInfo getExtPsmtFormShowInfo() {

		if (!UpgradeUtils.isEnableUpgrade()) {
			return null;
		}

		long userId = RequestContext.get().getCurrUserId();
		// The user with id 1 is treated as the super administrator.
		boolean isSuperAdmin = (userId == 1);
		boolean isBizAdmin = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId(),
				AdminType.Administrator);
		PortalFormShowInfo showInfo = new PortalFormShowInfo();
		showInfo.setIsShowForm(false);
		if (!isBizAdmin && !isSuperAdmin) {
			return showInfo;
		}

		// While an upgrade task is waiting to execute, the guide stays hidden.
		if (UpgradeUtils.existWaitingExecTask()) {
			showInfo.setIsShowForm(false);
			log.info("exist upgrade_schedule");
			return showInfo;
		}

		List<String> entityNumbers = this.getExistEntity();

		SqlBuilder desensSql = new SqlBuilder();
		// An empty entity list returns null instead of the hidden-form result, and it does so
		// before appendIn could receive an empty array.
		if (entityNumbers.isEmpty()) {
			log.info("filter tag_tpl entityNumber, result is null");
			return null;
		}
		// A desensitization template row is pending when no history row with status '1' and data
		// type '1' references its entry id. ResultSet::next yields true as soon as one such row
		// exists.
		desensSql.append(
				"select fentryid from t_privacy_desen_tpl where fentryid not in (select ftplentryrowid from t_privacy_upgrade_history where fstatus = '1' and fdatatype = '1') and ");
		desensSql.appendIn("fdense_entity_number", entityNumbers.toArray());
		boolean exist = DB.query(DBRoute.of("sys"), desensSql, ResultSet::next);

		// Encryption templates are queried only when no desensitization row is pending, using the
		// same rule with data type '2'.
		if (!exist) {
			SqlBuilder encryptSql = new SqlBuilder();
			encryptSql.append(
					"select fentryid from t_privacy_encrypt_tpl where fentryid not in (select ftplentryrowid from t_privacy_upgrade_history where fstatus = '1' and fdatatype ='2') and ");
			encryptSql.appendIn("fencrypt_entity_number", entityNumbers.toArray());
			exist = DB.query(DBRoute.of("sys"), encryptSql, ResultSet::next);
		}

		if (!exist) {
			showInfo.setIsShowForm(false);
			return showInfo;
		}

		// The super-admin branch is checked first, so a user who is both kinds of admin gets the
		// agreement flow. That flow opens the agreement form until an agreement exists, then the
		// auto-upgrade form.
		if (isSuperAdmin) {
			showInfo.setIsShowForm(true);

			if (UpgradeUtils.existAgreement()) {
				showInfo.setFormId("privacy_autoupgrade");
			} else {
				showInfo.setFormId("privacy_upgradeagreement");
			}

			return showInfo;

		}

		// A business admin is only shown the tips form and cannot start the upgrade from here.
		if (isBizAdmin) {
			showInfo.setIsShowForm(true);
			showInfo.setFormId("privacy_upgradetips");
		}
		return showInfo;

	}

	private List<String> getExistEntity() {

		// Only tags of type '1' are considered, and blank entity numbers are dropped while
		// reading.
		String sql = "select distinct a.fentity_number from t_privacy_data_field_tpl a inner join t_privacy_data_tag_tpl b on a.fid = b.fid where b.ftype = '1'";
		List<String> nums = DB.query(DBRoute.of("sys"), sql, rs -> {
			List<String> entityNumbers = new ArrayList<>(10);
			while (rs.next()) {
				String num = rs.getString(1);
				if (StringUtils.isNotBlank(num)) {
					entityNumbers.add(num);
				}
			}
			return entityNumbers;
		});
		if (nums.isEmpty()) {
			return Collections.emptyList();
		}
		List<String> existsEntityNumber = new ArrayList<>(nums.size());
		// Keeps only the numbers that exist in bos_formmeta, so templates for entities without
		// form metadata are ignored. Try-with-resources closes the DataSet.
		try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), "bos_formmeta", "id,number",
				new QFilter[] { new QFilter("number", "in", nums) }, null)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				existsEntityNumber.add(row.getString("number"));
			}
		}

		return existsEntityNumber;

	}

}
