/*
 * Before the upgrade SQL runs, lowercases the ffield values in the privacy tables of encrypted
 * tables whose configured table or field name contains upper-case letters.
 * beforeExecuteSqlWithResult times repairPrivacyTable and turns any escaping error into a failed
 * result that carries the stack trace. repairPrivacyTable collects distinct lowercased table and
 * app-route pairs from t_privacy_scheme_encrypt, then updates the table named by
 * PrivacyTableBuilderService.buildPrivacyTableName for each pair, where it exists. Once the SQL
 * has run, afterExecuteSqlWithResult clears the PrivacyDataCenterManager cache before the default
 * handling.
 */
package kd.bos.privacy.plugin.upgrade;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.privacy.plugin.PrivacyPluginUtil;
import kd.bos.privacy.service.PrivacyTableBuilderService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class PrivacyToLowerCaseServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(PrivacyToLowerCaseServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        StringBuilder log = new StringBuilder("PrivacyToLowerCaseServiceImpl begin");
        long startTime = System.currentTimeMillis();
        // Errors are caught so the result still carries the log and elapsed time; only then is
        // success set to false.
        try {
            repairPrivacyTable(log);
        } catch (Throwable e) {
            logger.error(e);
            result.setSuccess(false);
            result.setErrorInfo(getStackTrace(e));
        }

        long costTime = System.currentTimeMillis() - startTime;
        log.append("PrivacyToLowerCaseServiceImpl end. all cost : ").append(costTime);
        result.setLog(log.toString());
        return result;
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        PrivacyDataCenterManager.clearCache();
        return IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
    }

    private void repairPrivacyTable(StringBuilder log) {
        // Scheme rows are always read from the basedata route, while each update runs on the route
        // named by that row's fapp_route.
        String sql = "select fencrypt_table_name,fencrypt_field_name,fapp_route from t_privacy_scheme_encrypt";
        List<Tuple<String, String>> list = DB.query(DBRoute.basedata, sql, resultSet -> {
            List<Tuple<String, String>> res = new ArrayList<>(8);
            Set<String> set = new HashSet<>(8);
            while (resultSet.next()) {
                String tableName = resultSet.getString("fencrypt_table_name");
                String fieldName = resultSet.getString("fencrypt_field_name");
                String approute = resultSet.getString("fapp_route");
                // Rows with an empty table name or app route are ignored; a row is kept when
                // either its table name or its field name is not all lower case.
                if (StringUtils.isNotEmpty(tableName) && StringUtils.isNotEmpty(approute)) {
                    if (!PrivacyPluginUtil.isAllLowerCase(tableName) || !PrivacyPluginUtil.isAllLowerCase(fieldName)) {
                        // The key ignores case: rows for ABC and abc on route X both become
                        // abc&&x, so that table is updated only once.
                        String key = tableName.toLowerCase(Locale.ENGLISH) + "&&" + approute.toLowerCase(Locale.ENGLISH);
                        if (set.add(key)) {
                            res.add(new Tuple<>(tableName.toLowerCase(Locale.ENGLISH), approute.toLowerCase(Locale.ENGLISH)));
                        }
                    }
                }
            }
            return res;
        });
        for (Tuple<String, String> tuple : list) {
            String tableName = tuple.item1;
            String appRoute = tuple.item2;
            // Tables missing from the app route are skipped without a log line or timing entry.
            if (!DB.exitsTable(DBRoute.of(appRoute), tableName)) {
                continue;
            }
            long startTime = System.currentTimeMillis();
            // A failure on one table is logged and appended to the upgrade log without stopping
            // the loop; the finally block records the elapsed time for every table that reaches
            // this point.
            try {
                String privacyTableName = PrivacyTableBuilderService.buildPrivacyTableName(tableName);
                if (!DB.exitsTable(DBRoute.of(appRoute), privacyTableName)) {
                    // no table,  skip
                } else {
                    String updateSql = String.format("update %s set ffield = lower(ffield)", privacyTableName);
                    DB.execute(DBRoute.of(appRoute), updateSql);
                }

            } catch (Throwable t) {
                logger.error(String.format("tableName : %s, appRoute : %s", tableName, appRoute), t);
                log.append(String.format("tableName : %s, appRoute : %s, exception : %s", tableName, appRoute, getStackTrace(t)));
            } finally {
                long cost = System.currentTimeMillis() - startTime;
                logger.info(String.format("tableName : %s, appRoute : %s, costtime : %d", tableName, appRoute, cost));
                log.append(String.format("tableName : %s, appRoute : %s, costtime : %d", tableName, appRoute, cost));
            }
        }
    }

    /**
     * Returns a localized heading line followed by the full printed stack trace.
     */
    private String getStackTrace(Throwable e) {
        StringBuilder oSB = new StringBuilder();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        oSB.append(ResManager.loadKDString("调用堆栈：", "ExceptionHandler_1", "bos-mservice-form")).append("\r\n");
        oSB.append(sw.getBuffer().toString()).append("\r\n");
        return oSB.toString();
    }
}
