/*
 * Read-only view over a data-tag field template row. Each getter reads one fixed property name
 * from the wrapped DynamicObject. The table name and field name are lower-cased, and toString
 * renders the key identifiers for logging.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

public class TplDataTagFieldRowWarpper {
	public TplDataTagFieldRowWarpper(DynamicObject obj) {
		this.obj = obj;
	}

	private DynamicObject obj;

	public String getFieldKey() {
		return obj.getString("ffield_ident");
	}

	public String getFieldTitle() {
		return obj.getString("ffield_desc");
	}

	public String getEntityTitle() {
		return obj.getString("fentity_name");
	}

	public String getAppTitle() {
		return obj.getString("fapp_name");
	}

	public String getFieldType() {
		return obj.getString("ffield_type");
	}

	public String getCloudTitle() {
		return obj.getString("fcloud_name");
	}

	/**
	 * A non-empty value is lower-cased with Locale.ENGLISH, so the result does not depend on the
	 * default locale; for example, "FName" becomes "fname". Null and "" are returned unchanged.
	 */
	public String getFieldName() {
		String fieldName = obj.getString("ffield_name");
		if (StringUtils.isNotEmpty(fieldName)) {
			fieldName = fieldName.toLowerCase(Locale.ENGLISH);
		}
		return fieldName;
	}

	public String getTableName() {
		String tableName = obj.getString("ftable_name");
		if (StringUtils.isNotEmpty(tableName)) {
			tableName = tableName.toLowerCase(Locale.ENGLISH);
		}
		return tableName;
	}

	public String getCloudNumber() {
		return obj.getString("fcloud_number");
	}

	public String getAppNumber() {
		return obj.getString("fapp_number");
	}

	public String getEntityNumber() {
		return obj.getString("fentity_number");
	}

	public String getAppRoute() {
		return obj.getString("approute");
	}

	@Override
	public String toString() {
		// The output uses CRLF line breaks, and it calls the getters, so the table and field names
		// appear lower-cased.
		StringBuilder builder = new StringBuilder();
		builder.append("TplDataTagFieldRow:").append("\r\n")
				.append(String.format("%s : %s", "EntryPkId", obj.getPkValue())).append("\r\n")
				.append(String.format("%s : %s", "EntityNumber", this.getEntityNumber())).append("\r\n")
				.append(String.format("%s : %s", "FieldKey", this.getFieldKey())).append("\r\n")
				.append(String.format("%s : %s", "TableName", this.getTableName())).append("\r\n")
				.append(String.format("%s : %s", "FieldName", this.getFieldName())).append("\r\n");

		return builder.toString();
	}
}
