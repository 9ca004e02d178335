/*
 * Decides which fields of an entity may carry a privacy label. It does this by combining the
 * field's metadata type with its stored desensitize/encrypt strategy. getFieldStrategyMap reads
 * the per-field strategy strings from the privacy black-field tables. getFilteredFields keeps
 * fields of an accepted type whose strategy is not one of the two excluded combinations, and logs
 * the ones it drops.
 */
package kd.bos.privacy.plugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AddressField;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.CityField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.NameField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.businessfield.UnitField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;

public class PrivacyLabelFieldUtils {
    private static final String T_Privacy_BlackFieldInfo = "t_privacy_blackfieldinfo";
    private static final String T_Privacy_BlackField = "t_privacy_blackfield";

    private static final Log log = LogFactory.getLog(PrivacyLabelFieldUtils.class);


    /**
     * Maps each field identifier to its strategy string for the entity, read from the "sys" route;
     * the result is empty when the entity has no black-field record.
     */
    protected static Map<String, String> getFieldStrategyMap(String entityNumber) {
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
        String sql = "select ffield_iden,ffield_strategy from " + T_Privacy_BlackFieldInfo
                + " where fid in (select fid from " + T_Privacy_BlackField
                + " where fentity_id = ?)";
        // The entity id is resolved from the number first, because the tables store fentity_id.
        return DB.query(DBRoute.of("sys"), sql, new Object[]{entityId}, (rs)->{
            Map<String, String> map = new HashMap<>(16);
            while (rs.next()) {
                String field_iden = rs.getString("ffield_iden");
                String field_strategy = rs.getString("ffield_strategy");
                map.put(field_iden, field_strategy);
            }
            return map;
        });
    }


    /**
     * Convenience overload that resolves the entity id from its number and loads its runtime
     * metadata before filtering.
     */
    protected static Set<String> getFilteredFields(String entityNumber, Map<String, String> fieldStrategyMap) {
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        return getFilteredFields(entityMetadata, fieldStrategyMap);
    }


    /**
     * Only items that are Field instances and for which isFilterFieldType returns false are
     * considered; others are ignored without logging.
     */
    protected static Set<String> getFilteredFields(EntityMetadata entityMetadata, Map<String, String> fieldStrategyMap) {
        Set<String> filteredFields = new HashSet<>(10);
        Set<String> noSets = new HashSet<>(2);
        // These two exact strings mark a field as allowing neither desensitizing nor encryption;
        // any other strategy, or none, keeps the field.
        noSets.add(",nodes,noenc,");
        noSets.add(",noenc,nodes,");
        StringBuilder sb = new StringBuilder();
        List<EntityItem<?>> items = entityMetadata.getItems();
        for (EntityItem<?> item : items) {
            if (item instanceof Field && !isFilterFieldType(item)) {
                String fieldIden = item.getKey();
                //如果是,nodes,noenc,和,noenc,nodes,则不能脱敏
                if (noSets.contains(fieldStrategyMap.get(fieldIden))) {
                    LocaleString fieldName = item.getName();
                    // Collects rejected fields as "ident(name), " for one log line; the final ", "
                    // is trimmed before logging.
                    sb.append(String.format("%s(%s), ", fieldIden, fieldName));
                    continue;
                }
                filteredFields.add(fieldIden);
            }
        }
        if (StringUtils.isNotBlank(sb)) {
            String entityNumber = entityMetadata.getKey();
            LocaleString entityName = entityMetadata.getName();
            log.info(String.format(ResManager.loadKDString("隐私中心-数据安全标签-实体：%1$s(%2$s)，过滤不允许脱敏与加密字段：%3$s", "PrivacyLabelFieldUtils_0", "bos-privacy-plugin"),
                    entityNumber, entityName, sb.substring(0, sb.length()-2)));
        }
        return filteredFields;
    }


    protected static boolean isFilterFieldType(EntityItem<?> item) {
        // Returns false, meaning the field is kept, for the listed types. Types checked with
        // instanceof also accept subclasses, and types checked by exact class do not; a
        // LargeTextField fails the TextField test even though it is tested there.
        if (item instanceof TextField && !item.getClass().equals(LargeTextField.class)
                || item.getClass().equals(IntegerField.class)
                || item.getClass().equals(DecimalField.class)
                || item.getClass().equals(BigIntField.class)
                || item instanceof DateTimeField
                || item instanceof TimeField
                || item.getClass().equals(ComboField.class)
                || item.getClass().equals(BasedataField.class)
                || item.getClass().equals(OrgField.class)
                || item.getClass().equals(MaterielField.class)
                || item.getClass().equals(CurrencyField.class)
                || item.getClass().equals(CityField.class)
                || item.getClass().equals(UnitField.class)
                || item instanceof UserField
                || item.getClass().equals(AddressField.class)
                || item.getClass().equals(NameField.class)
                || item instanceof AmountField
                || item.getClass().equals(QtyField.class)
                || item.getClass().equals(EmailField.class)
                || item.getClass().equals(TelephoneField.class)) {
            return false;
        }
        return true;
    }
}
