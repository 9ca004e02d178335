/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy;

import kd.bos.privacy.model.PrivacyEncryptModel;

public interface IDesensitizeStrategy {
    default String desensitize(PrivacyEncryptModel p0, Object p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
