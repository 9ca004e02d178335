/*
 * Turns edits to a privacy scheme's encryption fields into migration tasks. Before the
 * transaction, every selected scheme is checked against t_privacy_task on the sys route, and the
 * operation is cancelled if an unfinished task exists. Inside the transaction, each scheme's
 * encryption rows are deduplicated and compared with the stored state to pick an encrypt, decrypt
 * or switch task. The algorithm is then test-run through PrivacyEncryptService, with each
 * algorithm and task type checked once per operation. SQL parameters and info messages are
 * collected per row, and then the algorithm fields are updated, privacy tables are built and the
 * tasks are batch-saved.
 */
package kd.bos.privacy.plugin;

import com.alibaba.fastjson.JSONObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.privacy.service.PrivacyEncryptService;
import kd.bos.privacy.task.BaseTask;
import kd.bos.privacy.utils.PrivacyTaskUtils;

public class PrivacyTaskSplitPlugin extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(PrivacyTaskSplitPlugin.class);

    private static final String FENCRYPT_ALGORITHM = "fencrypt_algorithm";
    private static final String FENCRYPT_TABLE_NAME = "fencrypt_table_name";
    private static final String FENCRYPT_FIELD_NAME = "fencrypt_field_name";
    private static final String FENCRYPT_ENTITY_NUMBER = "fencrypt_entity_number";
    private static final String FENCRYPT_STATUS = "fencrypt_status";

    private static final String NO = "NO";

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        DynamicObject[] entities = e.getDataEntities();
        // An empty selection skips the check. Otherwise every entity's scheme id is checked, and
        // any unfinished task under one of them cancels the whole operation.
        if (entities.length <= 0) {
            return;
        }
        // 校验是否存在执行中的迁移任务
        for (DynamicObject entity : entities) {
            existMigrateTask(entity.get("id"), e);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        if (entities.length <= 0) {
            return;
        }
        // 已校验过的加密算法及其任务类型
        Map<String, Set<Integer>> encryptMaps = new HashMap<>(entities.length);
        // Every entity is processed with its own id as scheme id.
        for (DynamicObject dataEntity : entities) {
            // sys库中的schemeid
            Long schemeId = (Long)dataEntity.get("id");
            // 方案中的加密字段
            DynamicObjectCollection encryptList = dataEntity.getDynamicObjectCollection("t_privacy_scheme_encrypt");
            // An entity without encryption rows is skipped; the entities after it are processed.
            if (encryptList == null || encryptList.size() <= 0) {
                continue;
            }
            Set<String> filterSet = new HashSet<>(encryptList.size());
            DynamicObjectCollection changeData = new DynamicObjectCollection();
            List<Object[]> sqlParams = new ArrayList<>(encryptList.size());
            Set<String> entityNumberSet = new HashSet<>(encryptList.size());
            // 用于历史信息比较
            Map<String, Map<String, Object>> allData =
                PrivacyTaskUtils.queryAllEncryptData(schemeId, encryptList);
            PrivacyEncryptService service = new PrivacyEncryptService();
            for (DynamicObject newObj : encryptList) {
                // Rows are keyed as approute$table$field with table and field lowercased. For
                // example, "T_User" and "t_user" under the same route collapse into one key, and
                // later duplicates are skipped without a status change.
                String key = String.format("%s$%s$%s", newObj.getString("approute"),
                    newObj.getString(FENCRYPT_TABLE_NAME).toLowerCase(), newObj
                        .getString(FENCRYPT_FIELD_NAME).toLowerCase());
                if (!filterSet.add(key)) {
                    continue;
                }
                Map<String, Object> oldObj = allData.get(key);
                // 没有 并且当前要改的为没有 忽略
                // 有 并且 没有改变 忽略
                // 上面两种是对 distinct之后数据的忽略
                if (oldObj == null && newObj.getString(FENCRYPT_ALGORITHM).equals(NO)
                    || oldObj != null && oldObj.get(FENCRYPT_ALGORITHM).toString()
                        .equals(newObj.get(FENCRYPT_ALGORITHM).toString())) {
                    newObj.set(FENCRYPT_STATUS, '1');
                    continue;
                }
                // Only rows that really change reach changeData, which is written back in one call
                // after the loop.
                changeData.add(newObj);
                // 执行迁移任务前现将状态改为待执行
                newObj.set(FENCRYPT_STATUS, '0');
                // 迁移任务对应类型
                int taskType = 1;
                // 对应的加密算法 在更改数据库表时使用
                String oldEncryptType = newObj.get(FENCRYPT_ALGORITHM).toString();
                // 新增 或 没算法->有算法 视为加密
                // 有算法->没算法 为解密, 有算法->其他算法 为切换
                if (oldObj == null && !newObj.getString(FENCRYPT_ALGORITHM).equals(NO)
                    || oldObj != null && oldObj.get(FENCRYPT_ALGORITHM).toString().equals(NO)
                        && !newObj.get(FENCRYPT_ALGORITHM).toString().equals(NO)) {
                    // 加密任务
                    entityNumberSet.add(newObj.getString(FENCRYPT_ENTITY_NUMBER));
                    allData.remove(key);
                } else if (oldObj != null && !oldObj.get(FENCRYPT_ALGORITHM).toString()
                    .equals(newObj.get(FENCRYPT_ALGORITHM).toString())) {
                    // 解密, 或先解密后加密
                    if (newObj.get(FENCRYPT_ALGORITHM).toString().equals(NO)) {
                        // Decryption also collects the entity number, while a switch (type 3) does
                        // not.
                        entityNumberSet.add(newObj.getString(FENCRYPT_ENTITY_NUMBER));
                        taskType = 2;
                    } else {
                        taskType = 3;
                    }
                    oldEncryptType = oldObj.get(FENCRYPT_ALGORITHM).toString();
                }
                // 检查下方案启用
                checkEncryptService(service, taskType, newObj.getString(FENCRYPT_ALGORITHM),
                    oldEncryptType, encryptMaps);

                SqlParameter[] parameter = PrivacyTaskUtils.buildSqlParameter(schemeId, newObj,
                    taskType, oldEncryptType);

                sqlParams.add(parameter);
                addOperateInfo(parameter);
                PrivacyTaskUtils.printTaskLog(parameter, taskType);
            }
            // These three steps run once per scheme after all its rows are classified: the changed
            // algorithm fields are updated, the privacy tables for the collected entities are
            // built, and then all task rows are inserted together.
            PrivacyTaskUtils.updateEncryptAlgorithmField(changeData);
            PrivacyTaskUtils.buildPrivacyTable(entityNumberSet);
            BaseTask.batchSave(sqlParams);
        }
    }

    /**
     * 校验执行中的迁移任务
     * 
     * @param newObj
     * @param e
     */
    private void checkTask(DynamicObject newObj, BeforeOperationArgs e){
        // Counts tasks for the same table and field in statuses 1, 2 or 4. A count above zero
        // cancels with a message that the entity's migration is not finished.
        String sql =
            "select count(1) as counter from t_privacy_task where ftable_name = ? and ffield_name = ? and ftask_status in ('1','2','4')";
        SqlParameter[] sqlParas = new SqlParameter[2];
        sqlParas[0] = new SqlParameter(":ftable_name", Types.VARCHAR, newObj.getString(FENCRYPT_TABLE_NAME));
        sqlParas[1] = new SqlParameter(":ffield_name", Types.VARCHAR, newObj.getString(FENCRYPT_FIELD_NAME));
        try (DataSet ds =
            DB.queryDataSet("PrivacyTaskSplitPlugin.checkTask", DBRoute.of("sys"), sql, sqlParas)) {
            // The count query returns a single row, so the loop either returns on a zero count or
            // sets the cancel once.
            while(ds != null && ds.hasNext()) {
                Row row = ds.next();
                if (row.getInteger("counter") <= 0) {
                    return;
                }
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("该实体数据迁移任务还未完成,不能进行再次迁移",
                    "PrivacyTaskSplitPlugin_0", "bos-privacy-plugin"));
            }
        }
    }

    /**
     * 当前方案下是否存在不是最终态的队列
     * @param schemeId
     * @param e
     */
    private void existMigrateTask(Object schemeId, BeforeOperationArgs e){
        String sql =
            "select count(1) as counter from t_privacy_task where fschemeid=? and ftask_status in ('0','1','2','4')";
        SqlParameter[] sqlParas = new SqlParameter[1];
        // Statuses 0, 1, 2 and 4 all count as unfinished, so even a
        // status 4 task blocks a new change.
        sqlParas[0] = new SqlParameter(":fschemeid", Types.BIGINT, schemeId);
        try (DataSet ds =
                 DB.queryDataSet("PrivacyTaskSplitPlugin.checkTask", DBRoute.of("sys"), sql, sqlParas)) {
            // A zero count returns at once. Otherwise the cancel and message are set, and a later
            // scheme with unfinished tasks only sets the same message again.
            while(ds != null && ds.hasNext()) {
                Row row = ds.next();
                if (row.getInteger("counter") <= 0) {
                    return;
                }
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("该方案下数据迁移任务还未完成,不能进行加密变更。",
                        "PrivacyTaskSplitPlugin_1", "bos-privacy-plugin"));
            }
        }
    }


    /**
     * 添加成功提示
     * 
     * @param sqlParameter
     */
    private void addOperateInfo(SqlParameter[] sqlParameter) {
        // The message fills ID, entity name and field key from parameter positions 0, 13 and 21.
        // These positions depend on the array layout produced by
        // PrivacyTaskUtils.buildSqlParameter.
        OperateErrorInfo opInfo = new OperateErrorInfo();
        opInfo.setMessage(String.format(
            ResManager.loadKDString("ID：%1$s。实体名：%2$s。字段标识：%3$s。", "PrivacyTaskSplitPlugin_6",
                "bos-privacy-plugin"),
            sqlParameter[0], sqlParameter[13], sqlParameter[21]));
        // The entry is added at Info level, so it reaches the result shown to the user without
        // failing the operation.
        opInfo.setLevel(ErrorLevel.Info);
        // 前端提示
        getOperationResult().getAllErrorInfo().add(opInfo);
    }

    /**
     * 检查三个场景 加密 解密 切换
     * 
     * @param service 引擎
     * @param taskType 任务类型
     * @param encryptType 新的加密算法
     * @param oldEncryptType 之前的加密算法
     * @param encryptMaps 缓存
     */
    private void checkEncryptService(PrivacyEncryptService service, int taskType, String encryptType,
        String oldEncryptType, Map<String, Set<Integer>> encryptMaps) {
        // 切换
        if (taskType == 3) {
            // 先解密 ，再切换
            boolean checked = checkEncryptService(service, 2, oldEncryptType, encryptMaps);
            if (checked) {
                checkEncryptService(service, 1, encryptType, encryptMaps);
            }
        } else if (taskType == 1) {
            // 加密
            checkEncryptService(service, taskType, encryptType, encryptMaps);
        } else if (taskType == 2) {
            // 解密
            checkEncryptService(service, taskType, oldEncryptType, encryptMaps);
        }
    }

    /**
     * 校验下 加密服务
     * 
     * @param service 引擎
     * @param taskType 任务类型
     * @param encryptType 加密算法
     * @param encryptMaps 缓存
     */
    private boolean checkEncryptService(PrivacyEncryptService service, int taskType, String encryptType,
        Map<String, Set<Integer>> encryptMaps) {
        // 当前算法校验过
        Set<Integer> types = encryptMaps.get(encryptType);
        // Creating the set before the check means a failed algorithm still leaves an empty entry.
        // Only a successful check adds the task type.
        if (types == null) {
            types = new HashSet<>(2);
            encryptMaps.put(encryptType, types);
        }
        if (types.contains(taskType)) {
            return true;
        }

        JSONObject result = null;
        // 加密
        if (taskType == 1 || taskType == 2) {
            // The algorithm string is parsed as a long id, so both checked paths need a numeric
            // algorithm. Type 1 passes the new algorithm and type 2 the old one, and neither is
            // "NO" on these paths.
            result = service.encryptData(Long.parseLong(encryptType), "test");
        }
        // 解密
        if (taskType == 2 && result != null && result.getBoolean("success")) {
            result = service.decryptData(Long.parseLong(encryptType), result.getString("data"));
        }
        if (result != null) {
            boolean checked = result.getBoolean("success");
            // A failed call logs the full JSON result and throws with the service's description,
            // which aborts the whole operation.
            if (!checked) {
                logger.error(
                    String.format("encryptData error schemeId: %s, taskType: %s, result: %s", encryptType,
                        taskType, result.toJSONString()));
                throw new KDBizException(String.format(
                    ResManager.loadKDString("方案发布失败，%s", "PrivacyTaskSplitPlugin_7",
                        "bos-privacy-plugin"),
                    result.getString("description")));
            } else {
                types.add(taskType);
            }
        }
        // A task type other than 1 or 2 calls no service, caches nothing and still returns true.
        return true;
    }

}
