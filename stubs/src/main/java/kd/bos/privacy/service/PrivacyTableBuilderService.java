/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.service;


public class PrivacyTableBuilderService {
    public PrivacyTableBuilderService() { }
    /** The companion privacy table of a business table (column ffield names the field of a row). */
    public static String buildPrivacyTableName(String table) { return table.toLowerCase(java.util.Locale.ROOT) + "_py"; }
}
