/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.model;


public class PrivacyEncryptModel {
    public PrivacyEncryptModel() { /*STUB*/ }
    public void setFieldType(String p0) { /*STUB*/ }
}
