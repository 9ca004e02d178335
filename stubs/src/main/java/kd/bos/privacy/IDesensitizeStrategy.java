/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy;

import kd.bos.privacy.model.PrivacyEncryptModel;

public interface IDesensitizeStrategy {
    String desensitize(PrivacyEncryptModel model, Object value);
}
