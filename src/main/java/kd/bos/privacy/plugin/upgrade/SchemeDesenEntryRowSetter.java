/*
 * Writes one desensitization scheme entry row in place. The constructor wraps the target
 * DynamicObject, and each setter maps one value onto one fixed property name. fill copies a
 * TplSchemeDesenRowWarpper's fields in one pass. Every write goes through addValue, so nothing is
 * returned and the caller keeps ownership of the row.
 */
package kd.bos.privacy.plugin.upgrade;

import kd.bos.dataentity.entity.DynamicObject;

public class SchemeDesenEntryRowSetter {

	public SchemeDesenEntryRowSetter(DynamicObject object) {
		this.object = object;
	}

	public void fill(TplSchemeDesenRowWarpper warpper) {
		this.setTableName(warpper.getTableName());
		this.setPlugin(warpper.getFplugin());
		this.setFieldType(warpper.getFieldType());
		this.setFieldTitle(warpper.getFieldTitle());
		this.setFieldName(warpper.getFieldName());
		this.setFieldKey(warpper.getFieldKey());
		this.setEntityTitle(warpper.getEntityTitle());
		this.setEntityNumber(warpper.getEntityNumber());

		this.setDesenType(warpper.getFdesensitizeType());
		// fill always writes status "1", whatever the template row holds.
		this.setDesenStatus("1");
		// fill writes only the rule id, not the rule reference. setDesenRule and setDesenLabelId
		// are not called by fill, so those properties keep whatever the row already held.
		this.setDesenRuleBaseDataPk(warpper.getFdesensitizeRule());
		this.setDesenFieldLocale(warpper.getFdensefieldlocale());

		this.setAppTitle(warpper.getAppTitle());
		this.setCloudNumber(warpper.getCloudNumber());
		this.setCloudTitle(warpper.getCloudTitle());
		this.setAppNumber(warpper.getAppNumber());

	}

	/**
	 * This is the single point through which every setter writes to the wrapped object.
	 */
	private void addValue(String propName, Object propValue) {
		object.set(propName, propValue);
	}

	private DynamicObject object;

	public void setEntityNumber(Object entityNumber) {
		addValue("fdense_entity_number", entityNumber);
	}

	public void setAppNumber(Object appNumber) {
		addValue("fdense_app_number", appNumber);
	}

	public void setCloudNumber(Object cloudNumber) {
		addValue("fdense_cloud_number", cloudNumber);
	}

	public void setFieldKey(Object fieldKey) {
		addValue("fdense_field_ident", fieldKey);
	}

	public void setFieldName(Object fieldName) {
		addValue("fdense_field_name", fieldName);
	}

	public void setDesenRule(Object desenRule) {
		addValue("fdesensitize_rule", desenRule);
	}

	public void setDesenFieldLocale(Object desenfieldlocale) {
		addValue("fdensefieldlocale", desenfieldlocale);
	}

	public void setFieldType(Object fieldType) {
		addValue("fdense_field_type", fieldType);
	}

	public void setDesenType(Object desenType) {
		addValue("fdesensitize_type", desenType);
	}

	public void setPlugin(Object plugin) {
		addValue("fplugin", plugin);
	}

	public void setTableName(Object tableName) {
		addValue("fdense_table_name", tableName);
	}

	public void setFieldTitle(Object fieldDesc) {
		addValue("fdense_field_desc", fieldDesc);
	}

	public void setEntityTitle(Object entityName) {
		addValue("fdense_entity_name", entityName);
	}

	public void setAppTitle(Object appName) {
		addValue("fdense_app_name", appName);
	}

	public void setCloudTitle(Object cloudName) {
		addValue("fdense_cloud_name", cloudName);
	}

	public void setDesenStatus(Object desenStatus) {
		addValue("fdesensitiz_status", desenStatus);
	}

	public void setDesenLabelId(Object desenlabelid) {
		addValue("denselabelid", desenlabelid);
	}

	/**
	 * Sets both the rule reference and its id. For a DynamicObject, the id is its primary key. Any
	 * other value, for example a bare Long, is stored unchanged in both properties.
	 */
	public void setDesenRuleBaseData(Object desenRule) {
		addValue("fdesen_rule_basedata", desenRule);
		if (desenRule instanceof DynamicObject) {
			addValue("fdesen_rule_basedata_id", ((DynamicObject) desenRule).getPkValue());
		} else {
			addValue("fdesen_rule_basedata_id", desenRule);
		}
	}

	/**
	 * Only the id property is touched; the reference property "fdesen_rule_basedata" keeps its
	 * previous value.
	 */
	public void setDesenRuleBaseDataPk(Object desenRule) {
		if (desenRule instanceof DynamicObject) {
			addValue("fdesen_rule_basedata_id", ((DynamicObject) desenRule).getPkValue());
		} else {
			addValue("fdesen_rule_basedata_id", desenRule);
		}
	}
}
