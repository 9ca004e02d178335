/*
 * Maps the stored record-type codes "1", "2" and "3" to the desensitization, encryption and
 * data-tag kinds, with "0" kept as UNKNOWN.
 */
package kd.bos.privacy.plugin.upgrade;

public enum RecordDataType {
	DESEN("1"), ENCRYPT("2"), DATATAG("3"), UNKNOWN("0");

	private RecordDataType(String type) {
		this.value = type;
	}

	private String value;

	public String getValue() {
		return value;
	}

	/**
	 * Both null and any unmatched code, including "0", give UNKNOWN; for example, convert("4")
	 * returns UNKNOWN.
	 */
	public static RecordDataType convert(String type) {
		if (type == null) {
			return UNKNOWN;
		}
		switch (type) {
		case "1":
			return RecordDataType.DESEN;
		case "2":
			return RecordDataType.ENCRYPT;
		case "3":
			return RecordDataType.DATATAG;
		}

		return RecordDataType.UNKNOWN;
	}
}
