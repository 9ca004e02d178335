/* Stand-in for the host platform (stubs/): not the host's code. Encrypts the field with the scheme in foldencrypt_type. */
package kd.bos.privacy.task;

import kd.bos.privacy.service.PrivacyEncryptService;

public class EncodeTask extends BaseTask {
    @Override
    protected String convert(String value) {
        return data(new PrivacyEncryptService().encryptData(Long.valueOf(getOldEncryptType()), value));
    }
}
