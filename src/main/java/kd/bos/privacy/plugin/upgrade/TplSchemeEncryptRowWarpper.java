/*
 * Wraps one encryption row of a template scheme and reads its columns on demand from the wrapped
 * DynamicObject. Table and field names are lowercased with the English locale when not empty, and
 * the route value never comes back null, so callers can use them as comparison keys. toString
 * prints the identifying values through the same getters.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

public class TplSchemeEncryptRowWarpper {
	
	/**
	 * The wrapped row, assigned only in the constructor and read by every getter.
	 */
	private DynamicObject it;

	public TplSchemeEncryptRowWarpper(DynamicObject it) {
		this.it = it;
	}

	public String getTableName() {
		String fencrypt_table_name = it.getString("fencrypt_table_name");
		// Skips null and empty values, so only real names are lowercased; "T_Order" becomes
		// "t_order", and getFieldName applies the same rule.
		if (StringUtils.isNotEmpty(fencrypt_table_name)) {
			fencrypt_table_name = fencrypt_table_name.toLowerCase(Locale.ENGLISH);
		}
		return fencrypt_table_name;
	}

	public String getFieldName() {
		String fencrypt_field_name = it.getString("fencrypt_field_name");
		if (StringUtils.isNotEmpty(fencrypt_field_name)) {
			fencrypt_field_name = fencrypt_field_name.toLowerCase(Locale.ENGLISH);
		}
		return fencrypt_field_name;
	}

	public String getEntityNumber() {
		return it.getString("fencrypt_entity_number");
	}

	public String getFieldKey() {
		return it.getString("fencrypt_field_ident");
	}

	public String getCloudNumber() {
		return it.getString("fencrypt_cloud_number");
	}

	public String getAppNumber() {
		return it.getString("fencrypt_app_number");
	}

	public String getFieldTitle() {
		return it.getString("fencrypt_field_desc");
	}
	
	public String getEncryptAlgorithm() {
		return it.getString("fencrypt_algorithm");
	}
	public String getEncryptVersion() {
		return it.getString("fencrypt_version");
	}
	public String getFieldType() {
		return it.getString("fencrypt_field_type");
	}
	public String getEntityTitle() {
		return it.getString("fencrypt_entity_name");
	}
	public String getAppTitle() {
		return it.getString("fencrypt_app_name");
	}
	public String getCloudTitle() {
		return it.getString("fencrypt_cloud_name");
	}

	
	/**
	 * A missing route becomes an empty string, so toString and callers never see null here.
	 */
	public String getAppRoute() {
		String v = it.getString("approute");
		return v==null?"":v;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TplSchemeEncryptRow:").append("\r\n");
		builder.append(String.format("%s : %s", "EntryPkId", it.getPkValue())).append("\r\n");
		builder.append(String.format("%s : %s", "EntityNumber", this.getEntityNumber())).append("\r\n");
		builder.append(String.format("%s : %s", "FieldKey", this.getFieldKey())).append("\r\n");
		builder.append(String.format("%s : %s", "TableName", this.getTableName())).append("\r\n");
		builder.append(String.format("%s : %s", "FieldName", this.getFieldName())).append("\r\n");
		// The route is printed under the label DBROute and comes from the approute column.
		builder.append(String.format("%s : %s", "DBROute", this.getAppRoute())).append("\r\n");
	
	
		return builder.toString();
	}
	
}
