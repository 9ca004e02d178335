/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.model;

public class PrivacyEncryptModel {
    private String fieldType;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
