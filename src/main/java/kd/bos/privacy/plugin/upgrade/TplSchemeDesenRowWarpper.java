/*
 * Wraps one desensitization row of a template scheme and exposes its columns as getters, each
 * reading one named property of the wrapped DynamicObject on every call. Table and field names
 * come back lowercased, and the locale has a null-free variant, so callers can compare them
 * directly. toString uses those same getters to print the row's key values.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

public class TplSchemeDesenRowWarpper {

	/**
	 * The wrapped row, set once by the constructor; every getter reads from it, so later changes
	 * to the row show up on the next call.
	 */
	private DynamicObject it;

	public TplSchemeDesenRowWarpper(DynamicObject object) {
		this.it = object;
	}

	public String getEntityNumber() {
		return it.getString("fdense_entity_number");
	}

	public String getFieldKey() {
		return it.getString("fdense_field_ident");
	}

	public String getAppNumber() {
		return it.getString("fdense_app_number");
	}

	public String getCloudNumber() {
		return it.getString("fdense_cloud_number");
	}

	public String getFieldName() {
		String fdense_field_name = it.getString("fdense_field_name");
		// Null or empty names are returned as they are; otherwise the English locale keeps
		// lowercasing independent of the default locale, so "FName" becomes "fname", and
		// getTableName follows the same rule.
		if (StringUtils.isNotEmpty(fdense_field_name)) {
			fdense_field_name = fdense_field_name.toLowerCase(Locale.ENGLISH);
		}
		return fdense_field_name;
	}

	public String getFdesensitizeRule() {
		return it.getString("fdesensitize_rule");
	}

	public String getFdensefieldlocale() {
		return it.getString("fdensefieldlocale");
	}

	public String getFieldType() {
		return it.getString("fdense_field_type");
	}
	
	public String getFdesensitizeType() {
		return it.getString("fdesensitize_type");
	}
	
	public String getFplugin() {
		return it.getString("fplugin");
	}
	
	public String getTableName() {
		String fdense_table_name = it.getString("fdense_table_name");
		if (StringUtils.isNotEmpty(fdense_table_name)) {
			fdense_table_name = fdense_table_name.toLowerCase(Locale.ENGLISH);
		}
		return fdense_table_name;
	}
	
	public String getFieldTitle() {
		return it.getString("fdense_field_desc");
	}
	
	public String getEntityTitle() {
		return it.getString("fdense_entity_name");
	}
	
	public String getAppTitle() {
		return it.getString("fdense_app_name");
	}
	
	public String getCloudTitle() {
		return it.getString("fdense_cloud_name");
	}

	
	/**
	 * Reads the same column as getFdensefieldlocale but turns null into an empty string.
	 */
	public String getLocaleId() {
		String v = it.getString("fdensefieldlocale");
		return v==null?"":v;
	}
	
	

	/**
	 * Each value goes on its own CRLF-terminated line, and table and field names appear lowercased
	 * because they come through the getters.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TplSchemeDesenRow:").append("\r\n");
		builder.append(String.format("%s : %s", "EntryPkId", it.getPkValue())).append("\r\n");
		builder.append(String.format("%s : %s", "EntityNumber", this.getEntityNumber())).append("\r\n");
		builder.append(String.format("%s : %s", "FieldKey", this.getFieldKey())).append("\r\n");
		builder.append(String.format("%s : %s", "TableName", this.getTableName())).append("\r\n");
		builder.append(String.format("%s : %s", "FieldName", this.getFieldName())).append("\r\n");
		builder.append(String.format("%s : %s", "LocaleId", this.getLocaleId())).append("\r\n");
	
		return builder.toString();
	}
}
