/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.strategy;

import kd.bos.privacy.IDesensitizeStrategy;
import kd.bos.privacy.model.PrivacyEncryptModel;

public class RegularDesenStrategy implements IDesensitizeStrategy {
    public RegularDesenStrategy() { }
    public RegularDesenStrategy(String p0, String p1) { /*STUB*/ }
    public String desensitize(PrivacyEncryptModel p0, Object p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
