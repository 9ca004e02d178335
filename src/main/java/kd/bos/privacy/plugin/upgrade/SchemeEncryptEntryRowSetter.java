/*
 * Writes one encryption scheme entry row in place. Each setter maps one value onto a fixed
 * property name through addValue. fill copies a TplSchemeEncryptRowWarpper's routing, naming,
 * algorithm and field metadata in one pass.
 */
package kd.bos.privacy.plugin.upgrade;

import kd.bos.dataentity.entity.DynamicObject;

public class SchemeEncryptEntryRowSetter {
	public SchemeEncryptEntryRowSetter(DynamicObject object) {
		this.object = object;
	}

	/**
	 * fill does not set status, version or label id. A fresh row keeps its defaults for those
	 * unless the caller sets them separately.
	 */
	public void fill(TplSchemeEncryptRowWarpper warpper) {
		this.setAppRoute(warpper.getAppRoute());
		this.setCloudNumber(warpper.getCloudNumber());
		this.setEntityNumber(warpper.getEntityNumber());
		this.setAppNumber(warpper.getAppNumber());
		this.setFieldKey(warpper.getFieldKey());
		this.setFieldTitle(warpper.getFieldTitle());
		this.setEncryptAlgorithm(warpper.getEncryptAlgorithm());
		this.setTableName(warpper.getTableName());
		this.setFieldName(warpper.getFieldName());
		this.setFieldType(warpper.getFieldType());
		this.setEntityTitle(warpper.getEntityTitle());
		this.setAppTitle(warpper.getAppTitle());
		this.setCloudTitle(warpper.getCloudTitle());

	}

	private void addValue(String propName, Object propValue) {
		object.set(propName, propValue);
	}

	private DynamicObject object;

	public void setAppRoute(Object approute) {
		addValue("approute", approute);
	}

	public void setEncryptLabelId(Object labelEntryId) {
		addValue("encryptlabelid", labelEntryId);
	}

	/**
	 * A null status is stored as "0"; any other value, for example "1", is stored exactly as
	 * given.
	 */
	public void setEncryptStatus(Object status) {
		if (status == null) {
			addValue("fencrypt_status", "0");
		} else {
			addValue("fencrypt_status", status);
		}
	}

	public void setCloudNumber(Object cloudNumber) {
		addValue("fencrypt_cloud_number", cloudNumber);
	}

	public void setEntityNumber(Object entityNumber) {
		addValue("fencrypt_entity_number", entityNumber);
	}

	public void setAppNumber(Object appNumber) {
		addValue("fencrypt_app_number", appNumber);
	}

	public void setFieldKey(Object fieldKey) {
		addValue("fencrypt_field_ident", fieldKey);
	}

	public void setFieldTitle(Object fieldDesc) {
		addValue("fencrypt_field_desc", fieldDesc);
	}

	public void setEncryptAlgorithm(Object algorithm) {
		addValue("fencrypt_algorithm", algorithm);
	}

	public void setEncryptVersion(Object version) {
		addValue("fencrypt_version", version);
	}

	public void setTableName(Object tableName) {
		addValue("fencrypt_table_name", tableName);
	}

	public void setFieldName(Object fieldName) {
		addValue("fencrypt_field_name", fieldName);
	}

	public void setFieldType(Object fieldType) {
		addValue("fencrypt_field_type", fieldType);
	}

	public void setEntityTitle(Object entityName) {
		addValue("fencrypt_entity_name", entityName);
	}

	public void setAppTitle(Object appName) {
		addValue("fencrypt_app_name", appName);
	}

	public void setCloudTitle(Object cloudName) {
		addValue("fencrypt_cloud_name", cloudName);
	}
}
