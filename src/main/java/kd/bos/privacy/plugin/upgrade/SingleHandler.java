/*
 * Upgrades one template data tag, identified by currentTplTagId, into tenant privacy
 * configuration. analyse() loads or creates the tenant tag (privacy_data_tags) and its scheme
 * config, then merges the template's tag fields, desensitization rows and encryption rows into
 * them. Rows already recorded in t_privacy_upgrade_history are skipped, and fields already tagged
 * elsewhere are routed to the scheme that owns that tag. saveChanges() then saves, in one
 * transaction, the changed tags, then the changed schemes, then the pending history rows. run()
 * must call analyse before saveChanges, because both share the changed-object maps, the pending
 * history list and tagRefSchemeIndex; isSuccess, getErrorCode and getPrivacyTaskIds report the
 * outcome afterwards.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Holds per-run state that accumulates during analyse and is drained by saveChanges, so one
 * instance handles one template tag for one run.
 */
public class SingleHandler {

    private final static Log log = LogFactory.getLog(SingleHandler.class);

    /**
     * Put at the start of log lines so that all lines from one upgrade can be found together.
     */
    private static final String LOGPREFIX = "##privacyupgrade##";

    /**
     * 隐私数据策略模板实体
     */
    private static final String ENTITYNUMBER_TAGTPL = "privacy_data_tags_temp";
    /**
     * Scheme template entity; analyse looks up its rows whose fdatalabelid equals the template tag
     * id.
     */
    private static final String ENTITYNUMBER_SCHEMETPL = "t_privacy_config_temp";

    /**
     * 隐私数据策略配置实体
     */
    private static final String ENTITYNUMBER_TAGDATA = "privacy_data_tags";
    /**
     * Tenant scheme config entity; it is saved with the "savesplittask" operation rather than a
     * plain save.
     */
    private static final String ENTITYNUMBER_SCHEMECONFIG = "t_privacy_scheme_config";

    /**
     * Primary key of the template tag being upgraded. It filters every template query, is written
     * as ftagtplid on each history row, and is concatenated into the SQL of getExistEntity.
     */
    private final Long currentTplTagId;

    /**
     * 要执行加密的算法
     */
    private final String targetAlgorithm;

    /**
     * tAlgorithm is the algorithm given to encryption rows that must become encrypted when no
     * other scheme already supplies an algorithm for the same column.
     */
    public SingleHandler(Long tplTagId, String tAlgorithm) {
        currentTplTagId = tplTagId;
        targetAlgorithm = tAlgorithm;
    }

    /**
     * Tag objects to save, keyed by primary key string. Insertion order is kept, so saveDataTag
     * saves them in the order they were changed; putIfAbsent keeps the first instance registered
     * for a key.
     */
    private final Map<String, DynamicObject> changedDataTagObjs = new LinkedHashMap<>(3);

    /**
     * Scheme objects to save, keyed by primary key string. The other-scheme loops look up this map
     * first, so that all edits to one scheme land on the single instance that will be saved.
     */
    private final Map<String, DynamicObject> changedSchemeObjs = new LinkedHashMap<>(3);

    /**
     * Filled in saveAndPublishScheme with the t_privacy_task keys of each successfully saved
     * scheme whose ftask_status is '0'.
     */
    private final List<Object> encryptTaskList = new ArrayList<>(10);

    /**
     * Pending history rows grouped by RecordDataType value. The DATATAG group is written after the
     * tags save and all remaining groups after the schemes save.
     */
    private Map<String, List<HistoryPrivacyUpgradeData>> newInsertHisList = new HashMap<>(10);

    private TaskContainer container;

    protected void setContainer(TaskContainer container) {
        this.container = container;
    }

    /**
     * Order matters: analyse fills the maps that saveChanges writes. An exception from analyse
     * propagates and skips saving entirely.
     */
    public void run() {
        analyse();
        saveChanges();
    }

    /**
     * Set only at the end of saveAndPublishScheme, so it stays false if analyse throws or if a tag
     * save fails.
     */
    private AtomicBoolean success = new AtomicBoolean(false);

    protected boolean isSuccess() {
        return success.get();
    }

    /**
     * Empty until a save step fails; it is then set to the matching TaskContainer error code.
     */
    private String errorCode = "";

    protected String getErrorCode() {
        return errorCode;
    }

    /**
     * Finds the tenant tag whose templateid is the template tag id and uses only the first match.
     * An existing tag is loaded from cache and is not marked changed here; it is saved only if
     * rows are added or removed later. A new tag gets an id from the t_privacy_data_tag sequence,
     * copies number and name from the template, and is registered as changed straight away.
     */
    private DynamicObject getOrCreateDataLabelObj(DynamicObject tplTagData, StringBuilder info) {
        /**-----数据标签(privacy_data_tags)-----**/
        List<Object> tagPkIds = QueryServiceHelper.queryPrimaryKeys(ENTITYNUMBER_TAGDATA, new QFilter[]{new QFilter("templateid", QCP.equals, currentTplTagId)}, null, -1);
        DynamicObject dataLabelObj;
        if (!tagPkIds.isEmpty()) {
            Long tagPkId = (Long) tagPkIds.get(0);
            info.append(", found existing tags data , pk is ").append(tagPkId);
            dataLabelObj = BusinessDataServiceHelper.loadSingleFromCache(tagPkId, ENTITYNUMBER_TAGDATA);
        } else {
            Long tagPkId = DB.genLongId("t_privacy_data_tag");
            info.append(", create new tags data , pk is ").append(tagPkId);
            dataLabelObj = BusinessDataServiceHelper.newDynamicObject(ENTITYNUMBER_TAGDATA);
            dataLabelObj.set("id", tagPkId);
            dataLabelObj.set("fnumber", tplTagData.get("fnumber"));
            dataLabelObj.set("fname", tplTagData.get("fname"));
            dataLabelObj.set("creater_id", RequestContext.get().getCurrUserId());
            dataLabelObj.set("templateid_id", currentTplTagId);
            dataLabelObj.set("status", "C");
            // Only the new object is registered here, because it has to be saved even if no field
            // rows are added to it.
            changedDataTagObjs.putIfAbsent(dataLabelObj.getPkValue().toString(), dataLabelObj);
        }
        return dataLabelObj;
    }

    /**
     * Set in analyse to test membership in the list of entity numbers that still exist; the
     * assemble methods call it to drop template rows for entities that are gone, so it must be set
     * before they run.
     */
    private Function<String, Boolean> entityValidator;

    /**
     * Finds the scheme config linked to the tenant tag through fdatalabelid. A new one copies
     * code, name and description from the template scheme, links both the tag and the template,
     * and is registered as changed. The denselocale value is set on both paths, but an existing
     * scheme is saved only if a later step marks it changed.
     */
    private DynamicObject getOrCreateSchemeObj(DynamicObject dataLabelObj, DynamicObject tplScheme, StringBuilder info) {
        /**-----加密规则(t_privacy_scheme_config)-----**/
        Object tagPkId = dataLabelObj.getPkValue();
        DynamicObject schemeConfig = BusinessDataServiceHelper.loadSingle(ENTITYNUMBER_SCHEMECONFIG, new QFilter[]{new QFilter("fdatalabelid", QCP.equals, tagPkId)});
        if (schemeConfig == null) {
            schemeConfig = BusinessDataServiceHelper.newDynamicObject(ENTITYNUMBER_SCHEMECONFIG);
            schemeConfig.set("id", DB.genGlobalLongId());
            schemeConfig.set("fscheme_code", tplScheme.get("fscheme_code"));
            schemeConfig.set("fdatalabelid_id", dataLabelObj.getPkValue());
            schemeConfig.set("templateid_id", tplScheme.getPkValue());
            schemeConfig.set("fscheme_name", tplScheme.get("fscheme_name"));
            schemeConfig.set("fscheme_desc", tplScheme.get("fscheme_desc"));
            // 方案状态为新建
            schemeConfig.set("fscheme_status", '0');

            changedSchemeObjs.putIfAbsent(schemeConfig.getPkValue().toString(), schemeConfig);
            info.append(", create new scheme_config , pk is ").append(schemeConfig.getPkValue());
        }
        schemeConfig.set("denselocale", "default");
        return schemeConfig;
    }

    private Map<String, Set<String>> loadHisRecordByType(RecordDataType type) {
        SqlBuilder hisRecordQuery = new SqlBuilder();
        hisRecordQuery.append("select ftplentryrowid,fentitynumber,fdatatype,ffieldkey,ftablename,ffieldname,flocaleid,fdbroute from t_privacy_upgrade_history where fstatus = '1' and ");
        hisRecordQuery.appendIn("fdatatype", new String[]{type.getValue()});
        return DB.query(DBRoute.of("sys"), hisRecordQuery, rs -> {
            Map<String, Set<String>> v = new HashMap<>(10);
            while (rs.next()) {
                String tplentryrowid = rs.getString("ftplentryrowid");
                String entityNumber = rs.getString("fentitynumber");
                String fieldKey = rs.getString("ffieldkey");
                String tableName = rs.getString("ftablename");
                String fieldName = rs.getString("ffieldname");
                String localeId = rs.getString("flocaleid");
                String route = rs.getString("fdbroute");

                // For a type not covered by the switch the key stays blank, and the isNotBlank
                // check below drops the row.
                String uniqueKey = "";
                switch (type) {
                    case DESEN:
                        uniqueKey = buildDesenUniqueConsKey(entityNumber, fieldKey, localeId);
                        break;
                    case DATATAG:
                        uniqueKey = buildTagUniqueConsKey(entityNumber, fieldKey);
                        break;
                    case ENCRYPT:
                        uniqueKey = buildEncryptUniqueConsKey(entityNumber, fieldKey, tableName, fieldName, route);
                        break;
                    default:
                }
                if (StringUtils.isNotBlank(uniqueKey)) {
                    v.putIfAbsent(uniqueKey, new HashSet<>());
                    v.get(uniqueKey).add(tplentryrowid);
                }
            }
            return v;
        });
    }

    /**
     * Appends to the group for the record's datatype and creates the list on first use; put stores
     * the new list back into the map.
     */
    private void addHisRecordEntity(HistoryPrivacyUpgradeData data) {
        String type = data.getFdatatype();
        List<HistoryPrivacyUpgradeData> list = newInsertHisList.getOrDefault(type, new ArrayList<>(10));
        list.add(data);
        newInsertHisList.put(type, list);
    }

    /**
     * 加载其他方案中已经配置的脱敏配置
     *
     * @param excludeSchemeId 排除该方案下的已配置行
     */
    private Map<String, Map<String, Object>> loadOtherDesenDatas(Long excludeSchemeId) {
        // Builds the desensitization rows of every other scheme, keyed by entity, field and
        // locale. A later row with the same key overwrites an earlier one; assembleDesenEntryData
        // only tests whether a key is present.
        SqlBuilder builder = new SqlBuilder();
        builder.append("select fid,fentryid,fdense_field_ident,fdense_entity_number,fdesensitize_rule,fdensefieldlocale from t_privacy_scheme_desen");
        // Excluding the current scheme keeps its own rows from being counted as conflicts.
        builder.append(" where fid <> ?", new SqlParameter(":FID", Types.BIGINT, excludeSchemeId));
        return DB.query(DBRoute.of("sys"), builder, rs -> {
            Map<String, Map<String, Object>> v = new HashMap<>(10);
            while (rs.next()) {
                Long schemeId = rs.getLong("fid");
                String entityNumber = rs.getString("fdense_entity_number");
                String fieldKey = rs.getString("fdense_field_ident");
                String ruleId = rs.getString("fdesensitize_rule");
                String localeId = rs.getString("fdensefieldlocale");
                Map<String, Object> info = new HashMap<>();
                info.put("schemeId", schemeId);
                info.put("entityNumber", entityNumber);
                info.put("fieldKey", fieldKey);
                info.put("ruleId", ruleId);
                info.put("fentryid", rs.getLong("fentryid"));
                v.put(buildDesenUniqueConsKey(entityNumber, fieldKey, localeId), info);
            }
            return v;
        });
    }

    /**
     * 加载其他已经配置的加密方案中的加密索引行
     *
     * @param excludeSchemeId 排除该方案下的已配置行
     */
    private Map<String, Map<String, Object>> loadOtherEncryptIndexDatas(Long excludeSchemeId) {
        // Builds the encryption rows of every other scheme, keyed by table, column and route only.
        // The same physical column therefore matches whichever entity or field key configured it;
        // a later duplicate row overwrites an earlier one.
        SqlBuilder builder = new SqlBuilder();
        builder.append("select fid,fentryid,fencrypt_field_name,fencrypt_table_name,fencrypt_algorithm,fapp_route from t_privacy_scheme_encrypt");
        builder.append(" where fid <> ?", new SqlParameter(":FID", Types.BIGINT, excludeSchemeId));
        return DB.query(DBRoute.of("sys"), builder, rs -> {
            Map<String, Map<String, Object>> v = new HashMap<>(10);
            while (rs.next()) {
                Long schemeId = rs.getLong("fid");
                String tableName = rs.getString("fencrypt_table_name");
                String fieldName = rs.getString("fencrypt_field_name");
                String algorithm = rs.getString("fencrypt_algorithm");
                String appRoute = rs.getString("fapp_route");

                Map<String, Object> info = new HashMap<>();
                info.put("schemeId", schemeId);
                info.put("tableName", tableName);
                info.put("fieldName", fieldName);
                info.put("algorithm", algorithm);
                info.put("approute", appRoute);
                info.put("fentryid", rs.getLong("fentryid"));
                v.put(buildEncryptIndexKey(tableName, fieldName, appRoute), info);
            }
            return v;
        });
    }

    /**
     * Merges the template's tag field rows into the tenant tag. Rows already on this tag, or
     * repeated within the template, are skipped. A field already tagged on another tag is either
     * left there and routed, through tagRefSchemeIndex, to a scheme that configures it, or moved
     * from that tag onto this one. Every template row that passes the entity and history checks
     * gets a pending DATATAG history row.
     */
    private void assembleDataLabelObjs(DynamicObject dataLabelObj, Map<String, Set<String>> hisRecords, DynamicObject tplTagData, Long tplSchemePK, Long schemeConfigPk) {
        Map<String, Long> existTagField = new HashMap<>(10);
        Set<String> distinctTagFields = new HashSet<>(10);
        DynamicObjectCollection dataLabelCols = dataLabelObj.getDynamicObjectCollection("ffeildsentry");
        // Seeded from the tag's existing rows, so a rerun does not add the same field twice.
        dataLabelCols.forEach(t -> {
            String fieldKey = t.getString("ffield_ident");
            String entityNumber = t.getString("fentity_number");
            distinctTagFields.add(buildTagUniqueConsKey(entityNumber, fieldKey));
        });

        SqlBuilder sql = new SqlBuilder();
        // Collects the fields tagged on every other tag. If several other tags share a key, the
        // last row read decides which tag id is kept.
        sql.append("select fentity_number,ffield_ident,fid from t_privacy_data_tag_fields where fid != ?", new SqlParameter(":fid", Types.BIGINT, dataLabelObj.getPkValue()));
        try (DataSet ds = DB.queryDataSet("PrivacyUpgrade", DBRoute.of("sys"), sql)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String key = buildTagUniqueConsKey(row.getString("fentity_number"), row.getString("ffield_ident"));
                existTagField.put(key, row.getLong("fid"));
            }
        }
        // 同租户下重复的tagId => {uniquekey=>rowObj}
        Map<Long, Map<String, TplDataTagFieldRowWarpper>> duplicateTagFields = new HashMap<>(10);

        for (DynamicObject it : tplTagData.getDynamicObjectCollection("t_privacy_data_field_temp")) {
            TplDataTagFieldRowWarpper warpper = new TplDataTagFieldRowWarpper(it);

            if (!entityValidator.apply(warpper.getEntityNumber())) {
                log.info("the entity does not exist, and the current row data is not processed," + warpper);
                continue;
            }

            // Case-insensitive key; for example, entity Bd_Customer with field Phone gives
            // "bd_customer@@phone".
            String identity = buildTagUniqueConsKey(warpper.getEntityNumber(), warpper.getFieldKey());

            /* 准备历史记录对象，过程可能跳过该记录内容 */

            HistoryPrivacyUpgradeData historyData = createHistoryRecord(RecordDataType.DATATAG, warpper.getAppRoute(), warpper.getTableName(), warpper.getEntityNumber(), warpper.getFieldKey(),
                    warpper.getFieldName(), schemeConfigPk, tplSchemePK, (Long) it.getPkValue(), (Long) dataLabelObj.getPkValue(), "");
            // 是否处理过
            Set<String> hisEntryPks = hisRecords.get(identity);
            // Already upgraded in an earlier run, so the row is skipped. A history row is still
            // added when this template entry id is not yet among those recorded for the key, so a
            // second template row with the same identity also ends up recorded.
            if (hisEntryPks != null && hisEntryPks.size() > 0) {
                log.info(String.format("%s, create new scheme_config , pk is %s", LOGPREFIX, schemeConfigPk));
                // 是否已经写入历史，没有就补上
                if (!hisEntryPks.contains(it.getPkValue().toString())) {
                    addHisRecordEntity(historyData);
                }
                continue;
            }
            // Recorded before the outcome is known, so the history row is written even when the
            // checks below skip the field.
            addHisRecordEntity(historyData);
            // 标签重复，跳过不转

            /*检测租户下是否字段标签重复*/
            Long refTag = existTagField.get(identity);
            // The field belongs to another tag: the row is grouped under that tag's id, and
            // putIfAbsent keeps the first template row for each identity.
            if (refTag != null) {
                duplicateTagFields.putIfAbsent(refTag, new HashMap<>(3));
                duplicateTagFields.get(refTag).putIfAbsent(identity, warpper);
                continue;
            }
            // Repeated either within the template or against a row the tag already had.
            if (distinctTagFields.contains(identity)) {
                log.info(String.format("%s, exist duplicate data in tag template , identity is %s", LOGPREFIX, identity));
                continue;
            }

            // Size is read after addNew, so seq is 1-based: a collection that had 3 rows gives the
            // new row seq 4.
            DynamicObject newFieldRow = dataLabelObj.getDynamicObjectCollection("ffeildsentry").addNew();
            setSeq(newFieldRow, dataLabelObj.getDynamicObjectCollection("ffeildsentry").size());
            DataTagFieldRowSetter setter = new DataTagFieldRowSetter(newFieldRow);
            setter.fill(warpper);
            // Marks the tag changed, covering the case where it was loaded rather than created.
            changedDataTagObjs.putIfAbsent(dataLabelObj.getPkValue().toString(), dataLabelObj);
            distinctTagFields.add(identity);
            log.info("new label line,info=" + warpper);
        }

        // 处理标签重复共用的解决： 1.找到共用的配置方案； 2.替换标签引用，然后剔除现有标签中重复的字段
        if (!duplicateTagFields.isEmpty()) {
            Set<Long> schemePks = new HashSet<>(duplicateTagFields.size());
            // Finds every scheme config whose fdatalabelid is one of the other tags holding
            // duplicate fields.
            try (DataSet ds = QueryServiceHelper.queryDataSet("PrivacyUpgrade", ENTITYNUMBER_SCHEMECONFIG, "id", new QFilter[]{new QFilter("fdatalabelid", QCP.in, duplicateTagFields.keySet().toArray())}, null)) {
                while (ds.hasNext()) {
                    Row r = ds.next();
                    Long refSchemeId = r.getLong("id");
                    schemePks.add(refSchemeId);
                }
            }
            if (!schemePks.isEmpty()) {
                DynamicObject[] refSchemeObjs = BusinessDataServiceHelper.load(schemePks.toArray(), EntityMetadataCache.getDataEntityType(ENTITYNUMBER_SCHEMECONFIG));
                for (DynamicObject it : refSchemeObjs) {
                    Long refSchemeId = it.getLong("id");
                    Long refTagId = it.getLong("fdatalabelid_id");
                    // Only the fields duplicated on this scheme's own tag are of interest.
                    Map<String, TplDataTagFieldRowWarpper> datas = duplicateTagFields.getOrDefault(refTagId, new HashMap<>(3));
                    if (datas.isEmpty()) {
                        continue;
                    }
                    // 处理脱敏和加密字段
                    // 脱敏行数据
                    DynamicObjectCollection desenCols = it.getDynamicObjectCollection("t_privacy_scheme_desen");
                    for (DynamicObject row : desenCols) {
                        String entityNumber = row.getString("fdense_entity_number");
                        String fieldKey = row.getString("fdense_field_ident");
                        String uniqueId = buildTagUniqueConsKey(entityNumber, fieldKey);
                        // Removing the field from the group means it stays on the other tag.
                        // tagRefSchemeIndex then routes this template's desensitization and
                        // encryption rows for that field to the referencing scheme.
                        TplDataTagFieldRowWarpper warpper = datas.remove(uniqueId);
                        if (warpper != null) {
                            tagRefSchemeIndex.put(uniqueId, refSchemeId);
                        }
                    }
                    // Every duplicate field for this tag is already claimed by desensitization
                    // rows, so the encryption rows need not be scanned.
                    if (datas.isEmpty()) {
                        continue;
                    }

                    DynamicObjectCollection encryptCols = it.getDynamicObjectCollection("t_privacy_scheme_encrypt");
                    for (DynamicObject row : encryptCols) {
                        String entityNumber = row.getString("fencrypt_entity_number");
                        String fieldKey = row.getString("fencrypt_field_ident");
                        String uniqueId = buildTagUniqueConsKey(entityNumber, fieldKey);
                        TplDataTagFieldRowWarpper warpper = datas.remove(uniqueId);
                        if (warpper != null) {
                            tagRefSchemeIndex.put(uniqueId, refSchemeId);
                        }
                    }
                }
            }
            if (!duplicateTagFields.isEmpty()) {
                // Fields still left in a group are not configured by any scheme of their tag. They
                // are deleted from that tag here and added to the current tag below.
                DynamicObject[] tagObjs = BusinessDataServiceHelper.load(duplicateTagFields.keySet().toArray(), EntityMetadataCache.getDataEntityType(ENTITYNUMBER_TAGDATA));
                for (DynamicObject it : tagObjs) {
                    Long id = (Long) it.getPkValue();
                    Map<String, TplDataTagFieldRowWarpper> removeDatas = duplicateTagFields.get(id);
                    if (removeDatas.isEmpty()) {
                        continue;
                    }
                    DynamicObjectCollection cols = it.getDynamicObjectCollection("ffeildsentry");
                    List<DynamicObject> toDelRows = new ArrayList<>();
                    for (DynamicObject row : cols) {
                        // 所有转换的标签字段都删除
                        String fieldKey = row.getString("ffield_ident");
                        String entityNumber = row.getString("fentity_number");
                        if (removeDatas.containsKey(buildTagUniqueConsKey(entityNumber, fieldKey))) {
                            toDelRows.add(row);
                        }
                    }
                    if (!toDelRows.isEmpty()) {
                        // Rows are collected first and removed afterwards, so the collection is
                        // not changed while it is being iterated.
                        toDelRows.forEach(t -> cols.remove(t));
                        // put, not putIfAbsent: the freshly loaded instance with the rows removed
                        // is the one that will be saved.
                        changedDataTagObjs.put(it.getPkValue().toString(), it);
                    }
                }

                // Adds each moved field to the current tag, filled from the first template row
                // kept for that identity.
                for (Map.Entry<Long, Map<String, TplDataTagFieldRowWarpper>> it : duplicateTagFields.entrySet()) {
                    for (Map.Entry<String, TplDataTagFieldRowWarpper> subIt : it.getValue().entrySet()) {
                        DynamicObject newFieldRow = dataLabelObj.getDynamicObjectCollection("ffeildsentry").addNew();
                        setSeq(newFieldRow, dataLabelObj.getDynamicObjectCollection("ffeildsentry").size());
                        DataTagFieldRowSetter setter = new DataTagFieldRowSetter(newFieldRow);
                        setter.fill(subIt.getValue());
                        changedDataTagObjs.putIfAbsent(dataLabelObj.getPkValue().toString(), dataLabelObj);
                        log.info("new label line,info=" + subIt.getValue());
                    }
                }
            }
        }
    }

    /**
     * 保存重复标签字段的共用引用配置 Map：tagUniqueKey=》schemeId
     */
    private Map<String, Long> tagRefSchemeIndex = new HashMap<>(10);

    /**
     * Runs the merge in order: the existence check, the template tag, the tenant tag, the template
     * scheme, the tenant scheme, the tag fields, primary keys for new rows, then desensitization
     * and encryption rows. Each later step depends on the tag rows and on tagRefSchemeIndex from
     * the earlier ones.
     */
    private void analyse() {
        List<String> existEntityNumbers = getExistEntity();
        // No template entity still exists, so nothing is changed. saveChanges then finds empty
        // maps, saves nothing and still reports success.
        if (existEntityNumbers.isEmpty()) {
            log.info("{} tplTagId={},the related entity does not exist and does not process template data", LOGPREFIX, currentTplTagId);
            return;
        }
        StringBuilder info = new StringBuilder();
        info.append(LOGPREFIX).append(" tplTagId=").append(currentTplTagId);

        entityValidator = s -> existEntityNumbers.contains(s);

        DynamicObject tplTagData = BusinessDataServiceHelper.loadSingle(currentTplTagId, ENTITYNUMBER_TAGTPL);

        /**-----数据标签字段(privacy_data_tags->ffeildsentry)-----**/
        DynamicObject dataLabelObj = getOrCreateDataLabelObj(tplTagData, info);

        /**-----加密算法方案配置模板(t_privacy_config_temp)-----**/
        List<Object> pkids = QueryServiceHelper.queryPrimaryKeys(ENTITYNUMBER_SCHEMETPL, new QFilter[]{new QFilter("fdatalabelid", QCP.equals, currentTplTagId)}, null, -1);
        DynamicObject tplScheme = null;
        if (!pkids.isEmpty()) {
            // Only the first template scheme linked to the template tag is used.
            tplScheme = BusinessDataServiceHelper.loadSingle(pkids.get(0), ENTITYNUMBER_SCHEMETPL);
        }
        // Writes an operation log entry and then throws, so run never reaches saveChanges and
        // nothing is persisted.
        if (tplScheme == null) {
            Map<String, Object> logDetail = new HashMap<>(2);
            logDetail.put("templateTagId", currentTplTagId);
            logDetail.put("msg", "no exist system privacy scheme config");
            String logMsg = SerializationUtils.toJsonString(logDetail);
            UpgradeUtils.addOpLog(ENTITYNUMBER_SCHEMECONFIG, "autoUpgrade", "autoUpgrade-" + currentTplTagId, logMsg);
            throw new RuntimeException(logMsg);
        }

        info.append(", load scheme template , pk is ").append(tplScheme.getPkValue());

        DynamicObject schemeConfig = getOrCreateSchemeObj(dataLabelObj, tplScheme, info);
        assembleDataLabelObjs(dataLabelObj,
                loadHisRecordByType(RecordDataType.DATATAG),
                tplTagData,
                (Long) tplScheme.getPkValue(),
                (Long) schemeConfig.getPkValue());
        // Assigns primary keys through SequenceReader on the tag entity's DB route. This runs
        // before the loop below reads each row's key into the label-row indexes.
        autoSetPrimaryKey(dataLabelObj, (MainEntityType) dataLabelObj.getDataEntityType());

        info.append(", other label association information,info=").append(tagRefSchemeIndex);
        log.info(info.toString());

        // The desensitization index is keyed by entity and field; the encryption index adds table,
        // column and route. putIfAbsent keeps the first row for each key.
        Map<String, Long> desenTagRowIdIndex = new HashMap<>(10);
        Map<String, Long> encryptTagRowIdIndex = new HashMap<>(10);
        Set<String> distinctTagFields = new HashSet<>(10);
        DynamicObjectCollection dataLabelCols = dataLabelObj.getDynamicObjectCollection("ffeildsentry");
        dataLabelCols.forEach(t -> {
            String tableName = t.getString("ftable_name");
            String fieldName = t.getString("ffield_name");
            String fieldKey = t.getString("ffield_ident");
            String entityNumber = t.getString("fentity_number");
            String dbroute = t.getString("approute");
            Long entryId = (Long) t.getPkValue();
            desenTagRowIdIndex.putIfAbsent(buildTagUniqueConsKey(entityNumber, fieldKey), entryId);
            encryptTagRowIdIndex.putIfAbsent(buildEncryptUniqueConsKey(entityNumber, fieldKey, tableName, fieldName, dbroute), entryId);
            distinctTagFields.add(buildTagUniqueConsKey(entityNumber, fieldKey));
        });

        // Each assemble step loads only the history rows of its own type.
        assembleDesenEntryData(schemeConfig, tplScheme, dataLabelObj,
                loadHisRecordByType(RecordDataType.DESEN),
                distinctTagFields,
                desenTagRowIdIndex);
        assembleEncryptEntryData(schemeConfig, tplScheme, dataLabelObj,
                loadHisRecordByType(RecordDataType.ENCRYPT),
                distinctTagFields,
                encryptTagRowIdIndex);
    }


    /**
     * 组装脱敏配置行
     *
     * @param schemeConfig      t_privacy_scheme_config
     * @param tplScheme         system privacy scheme config template
     * @param dataLabelObj      privacy_data_tags
     * @param hisDesens         existed desensitized fields
     * @param distinctTagFields tag fields of the data label
     */
    private void assembleDesenEntryData(DynamicObject schemeConfig, DynamicObject tplScheme, DynamicObject dataLabelObj, Map<String, Set<String>> hisDesens, Set<String> distinctTagFields, Map<String, Long> desenTagRowIdIndex) {
        // 脱敏行数据
        DynamicObjectCollection tplDesenCols = tplScheme.getDynamicObjectCollection("t_privacy_desen_template");

        // 获取已配置的脱敏算法列表（就在新版本存在的）
        String qtPkid = "";
        // Holds the ids of all privacy_desen_rules records plus the literal codes added below. A
        // template rule value outside this set is replaced with the id of the rule numbered QT.
        Set<String> desenRuleIds = new HashSet<>(10);
        // NO 规则的主键
        String noRulePkid = "";
        // While collecting every id, also keeps the ids of the rules numbered QT and NO; the NO id
        // is used later to spot rows whose rule may be overwritten.
        try (DataSet ds = QueryServiceHelper.queryDataSet("PrivacyUpgrade", "privacy_desen_rules", "id,number", null, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String ruleNumber = row.getString("number");
                if ("QT".equals(ruleNumber)) {
                    qtPkid = row.getString("id");
                } else if ("NO".equals(ruleNumber)) {
                    noRulePkid = row.getString("id");
                }
                desenRuleIds.add(row.getString("id"));
            }
        }
        // 默认补充自定义脱敏算法
        desenRuleIds.add("NO");
        desenRuleIds.add("QT");
        desenRuleIds.add("FL");
        desenRuleIds.add("GD");
        desenRuleIds.add("FOLLOW");
        desenRuleIds.add("TP");
        desenRuleIds.add("NM");
        desenRuleIds.add("IDCARD");
        desenRuleIds.add("BC");

        // Used only as a presence test: a desensitization key already configured on another scheme
        // makes the template invalid.
        Map<String, Map<String, Object>> existDesenConfig = loadOtherDesenDatas((Long) schemeConfig.getPkValue());
        // 该方案已配置的脱敏字段 entity=》filed key
        Set<String> distinctEntryRows = new HashSet<>(10);
        // 该方案已配置的脱敏字段
        schemeConfig.getDynamicObjectCollection("t_privacy_scheme_desen").forEach(t -> {
            // Keys of the rows the scheme already has, so rerunning against an existing scheme
            // adds no duplicate rows.
            String itEntityNum = t.getString("fdense_entity_number");
            String itFieldkey = t.getString("fdense_field_ident");
            String itLocaleId = t.getString("fdensefieldlocale");
            distinctEntryRows.add(buildDesenUniqueConsKey(itEntityNum, itFieldkey, itLocaleId));
        });

        // schemeId=》warpper
        Map<Long, List<TplSchemeDesenRowWarpper>> other = new HashMap<>(10);
        // Routes each template desensitization row in turn: skipped for a missing entity or for
        // history, queued for another scheme, rejected, skipped as a duplicate, or added to this
        // scheme.
        for (DynamicObject it : tplDesenCols) {
            TplSchemeDesenRowWarpper warpper = new TplSchemeDesenRowWarpper(it);

            if (!entityValidator.apply(warpper.getEntityNumber())) {
                log.info("the entity does not exist and the current number of rows is not processed," + warpper);
                continue;
            }

            // The locale is part of the key, so one field configured for two locales gives two
            // separate rows.
            String desenIdentity = buildDesenUniqueConsKey(warpper.getEntityNumber(), warpper.getFieldKey(), warpper.getLocaleId());
            String tagIdentity = buildTagUniqueConsKey(warpper.getEntityNumber(), warpper.getFieldKey());

            /* 准备历史记录对象，过程可能跳过该记录内容 */
            HistoryPrivacyUpgradeData historyData = createHistoryRecord(RecordDataType.DESEN, "", warpper.getTableName(), warpper.getEntityNumber(), warpper.getFieldKey(),
                    warpper.getFieldName(), (Long) schemeConfig.getPkValue(), (Long) tplScheme.getPkValue(), (Long) it.getPkValue(), (Long) dataLabelObj.getPkValue(), warpper.getLocaleId());
            // 是否处理过
            Set<String> hisEntryPks = hisDesens.get(desenIdentity);
            // Already upgraded earlier; only the missing history row, if any, is added.
            if (hisEntryPks != null && hisEntryPks.size() > 0) {
                log.info(String.format("%s, skip desen entryrow data ,because history has been processed  , identity is %s , row info is %s", LOGPREFIX, desenIdentity, warpper));
                // 是否已经写入历史，没有就补上
                if (!hisEntryPks.contains(it.getPkValue().toString())) {
                    addHisRecordEntity(historyData);
                }
                continue;
            }
            addHisRecordEntity(historyData);

            String ruleId = warpper.getFdesensitizeRule();
            // An unknown rule value falls back to the id of the rule numbered QT.
            if (!desenRuleIds.contains(ruleId)) {
                ruleId = qtPkid;
                log.info(String.format("%s replace qtpkId, orgin is %s , info is %s", LOGPREFIX, ruleId, warpper));
            }

            // 是否有标签重复并统一配置
            Long refScheme = tagRefSchemeIndex.get(tagIdentity);
            // The field stayed on another tag, so the row is queued for the scheme that references
            // that tag instead of this one.
            if (refScheme != null) {
                other.putIfAbsent(refScheme, new ArrayList<>(10));
                other.get(refScheme).add(warpper);
                continue;
            }

            // A field that is not on this tag, or that another scheme already configures, throws.
            // That aborts the whole analyse, so nothing from this run is saved.
            if (!distinctTagFields.contains(tagIdentity) || existDesenConfig.get(desenIdentity) != null) {
                // 不属于标签字段或已被其他方案配置，模板数据有误
                throw new RuntimeException("tplscheme error, info : " + warpper);
            } else {
                // 新增到当前方案中
                if (distinctEntryRows.contains(desenIdentity)) {
                    // Repeated in the template, or already present in the scheme.
                    log.info("scheme template repeat desensitized entry data,info = " + warpper);
                    continue;
                }
                // 防止重复
                distinctEntryRows.add(desenIdentity);
                DynamicObjectCollection denseRows = schemeConfig.getDynamicObjectCollection("t_privacy_scheme_desen");
                DynamicObject row = denseRows.addNew();
                setSeq(row, denseRows.size());
                SchemeDesenEntryRowSetter setter = new SchemeDesenEntryRowSetter(row);
                setter.fill(warpper);

                // distinctTagFields and desenTagRowIdIndex are built from the same tag rows, so
                // the lookup finds the label row for the field.
                setter.setDesenLabelId(desenTagRowIdIndex.get(tagIdentity));
                setter.setDesenRuleBaseDataPk(ruleId);
                changedSchemeObjs.putIfAbsent(schemeConfig.getPkValue().toString(), schemeConfig);
            }
        }
        if (other.isEmpty()) {
            return;
        }

        // 处理其他有引用的配置方案
        DynamicObject[] otherSchemes = BusinessDataServiceHelper.load(other.keySet().toArray(), EntityMetadataCache.getDataEntityType(ENTITYNUMBER_SCHEMECONFIG));
        // Applies the queued rows to each referencing scheme. denselocale is set on the loaded
        // copy even when the already-changed instance is the one that gets updated.
        for (DynamicObject it : otherSchemes) {
            it.set("denselocale", "default");
            List<TplSchemeDesenRowWarpper> warpperLists = other.getOrDefault(it.getPkValue(), new ArrayList<>(10));
            if (warpperLists.isEmpty()) {
                continue;
            }
            // Prefers the instance already in changedSchemeObjs, so that earlier edits to the same
            // scheme are not lost when it is saved.
            DynamicObject targetObj = changedSchemeObjs.get(it.getPkValue().toString());
            if (targetObj == null) {
                targetObj = it;
            }
            updateOtherDesenConfig(targetObj, warpperLists, desenRuleIds, qtPkid, noRulePkid);
        }
    }


    /**
     * Same routing as assembleDesenEntryData, but for encryption rows. This method also sets each
     * row's algorithm and status, depending on whether another scheme already covers the same
     * table, column and route.
     */
    private void assembleEncryptEntryData(DynamicObject schemeConfig, DynamicObject tplScheme, DynamicObject dataLabelObj, Map<String, Set<String>> hisEncrypts, Set<String> distinctTagFields, Map<String, Long> encryptTagRowIdIndex) {
        // 加密行数据
        DynamicObjectCollection tplEncryptCols = tplScheme.getDynamicObjectCollection("t_privacy_encrypt_temp");
        // 加密配置
        Map<String, Map<String, Object>> existEncryptIndex = loadOtherEncryptIndexDatas((Long) schemeConfig.getPkValue());
        // 该方案已配置的加密字段
        Set<String> distinctEntryRows = new HashSet<>(10);
        // Keys of the encryption rows the scheme already has, used to skip duplicates on a rerun.
        schemeConfig.getDynamicObjectCollection("t_privacy_scheme_encrypt").forEach(t -> {
            String itRoute = t.getString("approute");
            String itTableName = t.getString("fencrypt_table_name");
            String itFieldName = t.getString("fencrypt_field_name");
            String itEntityNumber = t.getString("fencrypt_entity_number");
            String itFieldKey = t.getString("fencrypt_field_ident");
            distinctEntryRows.add(buildEncryptUniqueConsKey(itEntityNumber, itFieldKey, itTableName, itFieldName, itRoute));
        });

        Map<Long, List<TplSchemeEncryptRowWarpper>> other = new HashMap<>(10);
        for (DynamicObject it : tplEncryptCols) {
            TplSchemeEncryptRowWarpper warpper = new TplSchemeEncryptRowWarpper(it);
            if (!entityValidator.apply(warpper.getEntityNumber())) {
                log.info("the entity does not exist and the current number of rows is not processed," + warpper);
                continue;
            }
            String tableName = warpper.getTableName();
            String fieldName = warpper.getFieldName();
            String entityNumber = warpper.getEntityNumber();
            String fieldKey = warpper.getFieldKey();

            // The full identity covers entity, field, table, column and route. The index key drops
            // entity and field so it can match other schemes by physical column, and the tag key
            // is used for routing.
            String encryptIdentity = buildEncryptUniqueConsKey(entityNumber, fieldKey, tableName, fieldName, warpper.getAppRoute());
            String encryptIndex = buildEncryptIndexKey(tableName, fieldName, warpper.getAppRoute());
            String tagIdentity = buildTagUniqueConsKey(entityNumber, fieldKey);

            /* 准备历史记录对象，过程可能跳过该记录内容 */
            HistoryPrivacyUpgradeData historyData = createHistoryRecord(RecordDataType.ENCRYPT, warpper.getAppRoute(), tableName, warpper.getEntityNumber(), warpper.getFieldKey(),
                    fieldName, (Long) schemeConfig.getPkValue(), (Long) tplScheme.getPkValue(), (Long) it.getPkValue(), (Long) dataLabelObj.getPkValue(), "");
            // 是否处理过
            Set<String> hisEntryPks = hisEncrypts.get(encryptIdentity);
            // Already upgraded earlier; only the missing history row, if any, is added.
            if (hisEntryPks != null && hisEntryPks.size() > 0) {
                log.info(String.format("%s, skip encrypt entryrow data ,because history has been processed  , row is %s", LOGPREFIX, warpper));
                // 是否已经写入历史，没有就补上
                if (!hisEntryPks.contains(it.getPkValue().toString())) {
                    addHisRecordEntity(historyData);
                }
                continue;
            }
            addHisRecordEntity(historyData);

            // 是否有标签重复并统一配置
            Long refScheme = tagRefSchemeIndex.get(tagIdentity);
            // The field stayed on another tag, so the row goes to the referencing scheme.
            if (refScheme != null) {
                other.putIfAbsent(refScheme, new ArrayList<>(10));
                other.get(refScheme).add(warpper);
                continue;
            }

            // 判断是否为标签模板的配置字段
            if (!distinctTagFields.contains(tagIdentity)) {
                // 不属于标签字段，模板数据有误
                throw new RuntimeException("scheme error,info=" + warpper);
            } else if (distinctEntryRows.contains(encryptIdentity)) {
                // A field missing from this tag throws above; a row the scheme already has is only
                // logged and skipped.
                log.info("duplicate encryption of entry data, no processing, info=" + warpper);
                continue;
            }

            StringBuilder info = new StringBuilder();
            info.append("add upgradescheme encrypt row,").append(warpper);

            // 防止重复
            distinctEntryRows.add(encryptIdentity);

            DynamicObjectCollection encryptRows = schemeConfig.getDynamicObjectCollection("t_privacy_scheme_encrypt");
            DynamicObject row = encryptRows.addNew();
            setSeq(row, encryptRows.size());
            SchemeEncryptEntryRowSetter setter = new SchemeEncryptEntryRowSetter(row);
            setter.fill(warpper);

            // 加密行关联的标签行id
            Long tagEntryRowId = encryptTagRowIdIndex.get(encryptIdentity);
            // The label row is found by the five-part key, so it requires matching table, column
            // and route on the tag row.
            info.append(String.format(", added encrypted entries, tagentryid=%s, info =%s", tagEntryRowId, warpper));
            setter.setEncryptLabelId(tagEntryRowId);

            // 检测是否已经被其他配置方案配置过
            Map<String, Object> existInfo = existEncryptIndex.get(encryptIndex);
            String tplEncryptCfg = warpper.getEncryptAlgorithm();
            // The template asks for encryption when its algorithm is not blank and not "NO",
            // compared case-insensitively.
            boolean needEncrypt = StringUtils.isNotBlank(tplEncryptCfg) && !StringUtils.equalsIgnoreCase("NO", tplEncryptCfg);
            // When another scheme covers the same column and the template asks for encryption,
            // that scheme's algorithm is reused if it encrypts (status "1"); otherwise
            // targetAlgorithm is used with status "0". When the template does not ask, the other
            // scheme's algorithm is copied with status "1". With no other scheme, the status is
            // "0" and the algorithm is targetAlgorithm or "NO".
            if (existInfo != null) {
                // 引用别的方案是加密的话，目标方案直接配置成加密；反之则配置成不加密
                setter.setEncryptStatus("1");
                setter.setEncryptVersion(1);

                info.append(", the same field has been configured in other schemes,").append(existInfo);
                String otherAlgorithm = (String) existInfo.get("algorithm");

                if (needEncrypt) {
                    boolean otherIsEncrypt = StringUtils.isNotBlank(otherAlgorithm) && !StringUtils.equals(otherAlgorithm, "NO");
                    // 都要配置成加密算法,保持一致
                    String target = otherIsEncrypt ? otherAlgorithm : targetAlgorithm;
                    setter.setEncryptStatus(otherIsEncrypt ? "1" : "0");
                    setter.setEncryptAlgorithm(target);
                } else {
                    info.append(", the same field has been configured in other schemes");
                    setter.setEncryptAlgorithm(existInfo.get("algorithm"));
                }
            } else {
                // 新增未配置，新增到当前方案中
                setter.setEncryptStatus("0");
                setter.setEncryptVersion(1);
                setter.setEncryptAlgorithm(needEncrypt ? targetAlgorithm : "NO");
            }
            // Marked changed only once a row has actually been added.
            changedSchemeObjs.putIfAbsent(schemeConfig.getPkValue().toString(), schemeConfig);
            log.info(info.toString());
        }
        if (other.isEmpty()) {
            return;
        }
        // 处理其他有引用的配置方案
        DynamicObject[] otherSchemes = BusinessDataServiceHelper.load(other.keySet().toArray(), EntityMetadataCache.getDataEntityType(ENTITYNUMBER_SCHEMECONFIG));
        log.info("---modify other schemes---");

        // Applies the queued encryption rows to each referencing scheme, preferring an instance
        // that is already marked changed.
        for (DynamicObject it : otherSchemes) {
            List<TplSchemeEncryptRowWarpper> warpperLists = other.getOrDefault(it.getPkValue(), new ArrayList<>(10));
            if (warpperLists.isEmpty()) {
                continue;
            }
            DynamicObject targetObj = changedSchemeObjs.get(it.getPkValue().toString());
            if (targetObj == null) {
                targetObj = it;
            }
            updateOtherEncryptConfig(targetObj, warpperLists);
        }
    }

    /**
     * 配置方案存在标签字段重复的，需要处理共用的脱敏字段规则配置
     * 1.对比脱敏字段
     * 2.防止重复保存
     */
    private void updateOtherDesenConfig(DynamicObject object, List<TplSchemeDesenRowWarpper> warpperLists, Set<String> allRuleIds, String replaceRuleId, String noRuleId) {
        // Keyed by entity, field and locale; if two template rows share a key, the later one wins.
        Map<String, TplSchemeDesenRowWarpper> warpperMap = new HashMap<>(warpperLists.size());
        warpperLists.forEach(t -> {
            warpperMap.put(buildDesenUniqueConsKey(t.getEntityNumber(), t.getFieldKey(), t.getLocaleId()), t);
        });
        DynamicObjectCollection denseRows = object.getDynamicObjectCollection("t_privacy_scheme_desen");
        boolean changed = false;
        for (DynamicObject row : denseRows) {
            String entityNumber = row.getString("fdense_entity_number");
            String fieldKey = row.getString("fdense_field_ident");
            String localeId = row.getString("fdensefieldlocale");
            String ruleId = row.getString("fdesen_rule_basedata_id");
            String uniqueId = buildDesenUniqueConsKey(entityNumber, fieldKey, localeId);
            // Removing matched keys leaves in the map only the fields that have no row in this
            // scheme yet.
            TplSchemeDesenRowWarpper warpper = warpperMap.remove(uniqueId);

            // 原规则为 NO 时替换为模板中的规则
            if (warpper != null && (StringUtils.equals(ruleId, noRuleId) || StringUtils.equals(ruleId, "NO"))) {
                // An existing row's rule is overwritten only when it is the NO rule, matched
                // either by record id or by the literal code; any other rule is kept.
                String newRuleId = warpper.getFdesensitizeRule();
                if (!allRuleIds.contains(newRuleId)) {
                    newRuleId = replaceRuleId;
                }
                row.set("fdesen_rule_basedata_id", newRuleId);
                changed = true;
            }
        }
        // Adds rows for the remaining fields and links each one to the matching row of the
        // scheme's own tag, looked up by entity and field.
        if (!warpperMap.isEmpty()) {
            DynamicObject tagObj = BusinessDataServiceHelper.loadSingle(object.getLong("fdatalabelid_id"), ENTITYNUMBER_TAGDATA);
            DynamicObjectCollection tagFieldcols = tagObj.getDynamicObjectCollection("ffeildsentry");
            Map<String, Long> index = new HashMap<>(10);
            tagFieldcols.forEach(t -> {
                String fieldKey = t.getString("ffield_ident");
                String entityNumber = t.getString("fentity_number");
                index.put(buildTagUniqueConsKey(entityNumber, fieldKey), (Long) t.getPkValue());
            });

            // 新增其他脱敏行
            for (Map.Entry<String, TplSchemeDesenRowWarpper> it : warpperMap.entrySet()) {
                String tagIdentity = buildTagUniqueConsKey(it.getValue().getEntityNumber(), it.getValue().getFieldKey());
                DynamicObject row = denseRows.addNew();
                setSeq(row, denseRows.size());
                SchemeDesenEntryRowSetter setter = new SchemeDesenEntryRowSetter(row);
                setter.fill(it.getValue());
                String newRuleId = it.getValue().getFdesensitizeRule();
                if (!allRuleIds.contains(newRuleId)) {
                    newRuleId = replaceRuleId;
                }
                Long tagEntryRowId = index.get(tagIdentity);
                log.info(String.format("added desensitized line data,scheme %s,tagrow %s,info: %s", object.getPkValue(), tagEntryRowId, it.getValue()));
                setter.setDesenLabelId(tagEntryRowId);
                setter.setDesenRuleBaseDataPk(newRuleId);
                changed = true;
            }
        }
        // Loads reference data onto the object before it is queued for saving.
        if (changed) {
            BusinessDataServiceHelper.loadRefence(new DynamicObject[]{object}, object.getDataEntityType());
            changedSchemeObjs.putIfAbsent(object.getPkValue().toString(), object);
        }
    }

    /**
     * Upgrades or adds encryption rows on a scheme that references a tag holding duplicate fields.
     * Existing rows are only switched on when they currently have no algorithm; missing rows are
     * appended.
     */
    private void updateOtherEncryptConfig(DynamicObject object, List<TplSchemeEncryptRowWarpper> warpperLists) {
        log.info("match to update other schemes,schemeid = " + object.getPkValue() + ",info=" + warpperLists);
        Map<String, TplSchemeEncryptRowWarpper> warpperMap = new HashMap<>(warpperLists.size());
        // Keyed by the five-part encryption identity; if two template rows share a key, the later
        // one wins.
        warpperLists.forEach(t -> warpperMap.put(buildEncryptUniqueConsKey(t.getEntityNumber(), t.getFieldKey(), t.getTableName(), t.getFieldName(), t.getAppRoute()), t));
        DynamicObjectCollection encryptRows = object.getDynamicObjectCollection("t_privacy_scheme_encrypt");
        boolean changed = false;
        for (DynamicObject row : encryptRows) {
            String entityNumber = row.getString("fencrypt_entity_number");
            String fieldKey = row.getString("fencrypt_field_ident");
            String tableName = row.getString("fencrypt_table_name");
            String fieldName = row.getString("fencrypt_field_name");
            String algorithm = row.getString("fencrypt_algorithm");
            String dbroute = row.getString("approute");
            String index = buildEncryptUniqueConsKey(entityNumber, fieldKey, tableName, fieldName, dbroute);
            TplSchemeEncryptRowWarpper warpper = warpperMap.remove(index);
            if (warpper == null) {
                continue;
            }

            String tplEncryptCfg = warpper.getEncryptAlgorithm();
            // True only when the existing row has a blank or "NO" algorithm (exact match here) and
            // the template asks for encryption. For example, an existing row with "NO" and a
            // template algorithm X becomes targetAlgorithm with status "0".
            boolean needEncrypt = (StringUtils.isBlank(algorithm) || StringUtils.equals("NO", algorithm))
                    && StringUtils.isNotBlank(tplEncryptCfg) && !StringUtils.equalsIgnoreCase("NO", tplEncryptCfg);
            if (needEncrypt) {
                row.set("fencrypt_status", "0");
                row.set("fencrypt_version", 1);
                row.set("fencrypt_algorithm", targetAlgorithm);
                changed = true;
                log.info("match updates to encrypted entries in other schemes," + warpper);
            } else {
                log.info("Skip processing,encryption entries in other schemes are configured to be encrypted," + warpper);
            }
        }
        // The remaining template rows become new rows: status "0" with targetAlgorithm when
        // encryption is wanted, otherwise "1" with "NO". Each is linked to the tag row with the
        // same five-part key.
        if (!warpperMap.isEmpty()) {
            DynamicObject tagObj = BusinessDataServiceHelper.loadSingle(object.getLong("fdatalabelid_id"), ENTITYNUMBER_TAGDATA);
            DynamicObjectCollection tagFieldcols = tagObj.getDynamicObjectCollection("ffeildsentry");
            Map<String, Long> tagEntryRowIdIndex = new HashMap<>(10);
            tagFieldcols.forEach(t -> {
                String itTableName = t.getString("ftable_name");
                String itFieldName = t.getString("ffield_name");
                String itFieldKey = t.getString("ffield_ident");
                String itEntityNumber = t.getString("fentity_number");
                String itDbroute = t.getString("approute");
                tagEntryRowIdIndex.put(buildEncryptUniqueConsKey(itEntityNumber, itFieldKey, itTableName, itFieldName, itDbroute), (Long) t.getPkValue());
            });
            for (Map.Entry<String, TplSchemeEncryptRowWarpper> it : warpperMap.entrySet()) {
                TplSchemeEncryptRowWarpper warpper = it.getValue();
                DynamicObject row = encryptRows.addNew();
                setSeq(row, encryptRows.size());
                SchemeEncryptEntryRowSetter setter = new SchemeEncryptEntryRowSetter(row);
                setter.fill(it.getValue());
                String tplEncryptCfg = warpper.getEncryptAlgorithm();
                boolean needEncrypt = StringUtils.isNotBlank(tplEncryptCfg) && !StringUtils.equalsIgnoreCase("NO", tplEncryptCfg);
                setter.setEncryptStatus(needEncrypt ? "0" : "1");
                setter.setEncryptVersion(1);
                setter.setEncryptLabelId(tagEntryRowIdIndex.get(buildEncryptUniqueConsKey(warpper.getEntityNumber(), warpper.getFieldKey(), warpper.getTableName(), warpper.getFieldName(), warpper.getAppRoute())));
                setter.setEncryptAlgorithm(needEncrypt ? targetAlgorithm : "NO");
                changed = true;
                log.info("added encryption entries for other schemes," + warpper);
            }
        }
        // denselocale is set and the scheme queued only when some row actually changed.
        if (changed) {
            object.set("denselocale", "default");
            changedSchemeObjs.putIfAbsent(object.getPkValue().toString(), object);
        }
    }


    /**
     * Sets seq only when the row type declares a seq property; a null row or a null type is a
     * no-op.
     */
    private void setSeq(DynamicObject object, int seq) {
        if (object == null || object.getDynamicObjectType() == null) {
            return;
        }
        if (object.getDynamicObjectType().getProperty("seq") != null) {
            object.set("seq", seq);
        }
    }

    /**
     * Tags and schemes are written in one required transaction, and schemes are saved only if
     * every tag saved.
     */
    private void saveChanges() {
        try (TXHandle txHandle = TX.required()) {
            boolean tagResult = saveDataTag();
            if (tagResult) {
                saveAndPublishScheme();
            }
        }
    }

    protected List<Object> getPrivacyTaskIds() {
        return encryptTaskList;
    }

    /**
     * Saves each changed tag on its own, so one failure does not stop the rest. The DATATAG
     * history group is written only when all of them succeed; otherwise the tag error code is set.
     */
    private boolean saveDataTag() {
        DynamicObject[] tagObjs = changedDataTagObjs.values().toArray(new DynamicObject[changedDataTagObjs.size()]);
        boolean allSaved = true;
        for (DynamicObject obj : tagObjs) {
            if (obj != null) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("appnumber", "privacy");
                OperationResult result = OperationServiceHelper.executeOperate(
                        "save", ENTITYNUMBER_TAGDATA, new DynamicObject[]{obj}, option
                );
                if (!result.isSuccess()) {
                    allSaved = false;
                }
            }
        }
        if (allSaved) {
            saveHisRecord(RecordDataType.DATATAG);
        } else {
            errorCode = TaskContainer.ERRORCODE_SAVETAGERROR;
        }
        return allSaved;
    }

    /**
     * Writes every group still pending in one batch. The DATATAG group was already removed by
     * saveHisRecord, so it is not inserted twice.
     */
    private void saveAllHisRecord() {
        if (newInsertHisList.isEmpty()) {
            return;
        }
        List<HistoryPrivacyUpgradeData> datas = new ArrayList<>(10);
        newInsertHisList.forEach((k, v) -> {
            datas.addAll(v);
        });
        save(datas);
    }

    /**
     * Removes the group it writes, so a later saveAllHisRecord does not insert those rows again.
     */
    private void saveHisRecord(RecordDataType type) {
        if (newInsertHisList.isEmpty()) {
            return;
        }
        List<HistoryPrivacyUpgradeData> datas = newInsertHisList.remove(type.getValue());
        if (datas != null && datas.size() > 0) {
            save(datas);
        }
    }

    /**
     * Inserts one row per record with ids from a single genGlobalLongIds call. The parameter order
     * must match the column list. fstatus is always '1', so loadHisRecordByType finds these rows
     * on the next run, and a null locale is stored as empty text.
     */
    private void save(List<HistoryPrivacyUpgradeData> datas) {
        String sql = "insert into t_privacy_upgrade_history(fid,fentitynumber,ffieldkey,ftablename,ffieldname,fdbroute,fschematplid,ftagtplid,fdatatype,ftplentryrowid,ftagid,fschemaid,fcreatetime,fmodifytime,fcreatorid,fmodifierid,fstatus,flocaleid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        List<Object[]> params = new ArrayList<>(datas.size());
        long[] ids = DB.genGlobalLongIds(datas.size());
        int i = 0;
        for (HistoryPrivacyUpgradeData it : datas) {
            SqlParameter[] param = new SqlParameter[18];
            param[0] = new SqlParameter(":fid", Types.BIGINT, ids[i++]);
            param[1] = new SqlParameter(":fentitynumber", Types.VARCHAR, it.getFentitynumber());
            param[2] = new SqlParameter(":ffieldkey", Types.VARCHAR, it.getFfieldkey());
            param[3] = new SqlParameter(":ftablename", Types.VARCHAR, it.getFtablename());
            param[4] = new SqlParameter(":ffieldname", Types.VARCHAR, it.getFfieldname());
            param[5] = new SqlParameter(":fdbroute", Types.VARCHAR, it.getFdbroute());
            param[6] = new SqlParameter(":fschematplid", Types.BIGINT, it.getFschematplid());
            param[7] = new SqlParameter(":ftagtplid", Types.BIGINT, it.getFtagtplid());
            param[8] = new SqlParameter(":fdatatype", Types.CHAR, it.getFdatatype());
            param[9] = new SqlParameter(":ftplentryrowid", Types.BIGINT, it.getFtplentryrowid());
            param[10] = new SqlParameter(":ftagid", Types.BIGINT, it.getFtagid());
            param[11] = new SqlParameter(":fschemaid", Types.BIGINT, it.getFschemaid());
            param[12] = new SqlParameter(":fcreatetime", Types.TIMESTAMP, it.getFcreatetime());
            param[13] = new SqlParameter(":fmodifytime", Types.TIMESTAMP, it.getFmodifytime());
            param[14] = new SqlParameter(":fcreatorid", Types.BIGINT, it.getFcreatorid());
            param[15] = new SqlParameter(":fmodifierid", Types.BIGINT, it.getFmodifierid());
            param[16] = new SqlParameter(":fstatus", Types.CHAR, '1');
            param[17] = new SqlParameter(":flocaleid", Types.VARCHAR, it.getFlocaleId() == null ? "" : it.getFlocaleId());
            params.add(param);
        }

        DB.executeBatch(DBRoute.of("sys"), sql, params);
    }

    /**
     * Fills primary keys for the object and its new rows using the sequence on the entity type's
     * DB route.
     */
    private void autoSetPrimaryKey(DynamicObject object, MainEntityType type) {
        DBRoute rt = new DBRoute(type.getDBRouteKey());
        SequenceReader seqReader = new SequenceReader(rt);
        seqReader.autoSetPrimaryKey(new Object[]{object}, type);
    }

    /**
     * Every record gets fstatus "1", the current user as creator and modifier, the same "now" for
     * both timestamps, and currentTplTagId as the template tag.
     */
    private HistoryPrivacyUpgradeData createHistoryRecord(RecordDataType dataType, String routeKey, String tableName, String entityNumber, String fieldKey, String fieldName, Long schemaId, Long tplSchemeId, Long tplEntryRowId, Long tagId, String localeId) {
        HistoryPrivacyUpgradeData historyData = new HistoryPrivacyUpgradeData();
        historyData.setFcreatetime(new Date());
        historyData.setFcreatorid(RequestContext.get().getCurrUserId());
        historyData.setFdatatype(dataType.getValue());
        historyData.setFdbroute(routeKey);
        historyData.setFtablename(tableName);
        historyData.setFentitynumber(entityNumber);
        historyData.setFfieldkey(fieldKey);
        historyData.setFfieldname(fieldName);
        historyData.setFmodifierid(RequestContext.get().getCurrUserId());
        historyData.setFmodifytime(new Date());
        historyData.setFschemaid(schemaId);
        historyData.setFschematplid(tplSchemeId);
        historyData.setFtplentryrowid(tplEntryRowId);
        historyData.setFtagtplid(currentTplTagId);
        historyData.setFtagid(tagId);
        historyData.setFstatus("1");
        historyData.setFlocaleId(localeId);
        return historyData;
    }

    private static String buildConstraintKey(String... strs) {
        return String.join("@@", strs).toLowerCase();
    }


    /**
     * Runs "savesplittask" on each changed scheme. After each success it collects that scheme's
     * task keys with ftask_status '0'. The privacy data cache is cleared whatever the outcome;
     * history is written only when all saves succeed, and the result sets success.
     */
    private void saveAndPublishScheme() {
        DynamicObject[] objs = changedSchemeObjs.values().toArray(new DynamicObject[changedSchemeObjs.size()]);
        boolean allSaved = true;
        for (DynamicObject obj : objs) {
            if (obj != null) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("appnumber", "privacy");
                OperationResult result = OperationServiceHelper.executeOperate(
                        "savesplittask", ENTITYNUMBER_SCHEMECONFIG, new DynamicObject[]{obj}, option
                );
                if (result.isSuccess()) {
                    QFilter filter = new QFilter("ftask_status", QCP.in, new String[]{"0"}).and(new QFilter("fschemeid", QCP.equals, obj.getPkValue()));
                    List<Object> pkids = QueryServiceHelper.queryPrimaryKeys("t_privacy_task", new QFilter[]{filter}, null, -1);
                    encryptTaskList.addAll(pkids);
                } else {
                    allSaved = false;
                }
            }
        }
        PrivacyDataCenterManager.clearCache();

        if (allSaved) {
            saveAllHisRecord();
        } else {
            errorCode = TaskContainer.ERRORCODE_SAVESCHEMEERROR;
        }
        this.success.set(allSaved);
    }

    /**
     * 除去已下线的元数据实体就是要处理的实体
     */
    private List<String> getExistEntity() {
        // Takes the distinct, non-blank entity numbers of the template tag's field rows,
        // restricted to tags with ftype '1'. It then keeps only those with a bos_formmeta record;
        // an empty first result returns an empty list immediately.
        String sql = "select distinct a.fentity_number from t_privacy_data_field_tpl a inner join t_privacy_data_tag_tpl b on a.fid = b.fid where b.ftype = '1' and b.fid = " + currentTplTagId;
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
        try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getSimpleName(), "bos_formmeta", "id,number", new QFilter[]{new QFilter("number", QCP.in, nums)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                existsEntityNumber.add(row.getString("number"));
            }
        }
        return existsEntityNumber;
    }

    /**
     * Tag key: entity and field only. It matches the same field across tags and schemes whatever
     * its table, route or locale.
     */
    private String buildTagUniqueConsKey(String entityNumber, String fieldKey) {
        return buildConstraintKey(entityNumber, fieldKey);
    }

    /**
     * Desensitization key: entity, field and locale, with a null locale treated as empty text.
     */
    private String buildDesenUniqueConsKey(String entityNumber, String fieldKey, String localeId) {
        return buildConstraintKey(entityNumber, fieldKey, localeId == null ? "" : localeId);
    }

    /**
     * Full encryption identity: entity, field, table, column and route, with a null route treated
     * as empty text.
     */
    private String buildEncryptUniqueConsKey(String entityNumber, String fieldKey, String tableName, String fieldName, String dbRoute) {
        return buildConstraintKey(entityNumber, fieldKey, tableName, fieldName, dbRoute == null ? "" : dbRoute);
    }

    /**
     * Physical-column key without entity or field, used to match encryption rows across schemes.
     */
    private String buildEncryptIndexKey(String tableName, String fieldName, String dbRoute) {
        return buildConstraintKey(tableName, fieldName, dbRoute == null ? "" : dbRoute);
    }
}
