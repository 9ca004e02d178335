/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.service;


public class PrivacyTableBuilderService {
    public PrivacyTableBuilderService() { }
    public static String buildPrivacyTableName(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
