/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.strategy;

import java.util.regex.Pattern;
import kd.bos.privacy.IDesensitizeStrategy;
import kd.bos.privacy.model.PrivacyEncryptModel;

public class RegularDesenStrategy implements IDesensitizeStrategy {
    private final Pattern pattern;
    private final String replacement;

    public RegularDesenStrategy(String matchRules, String replacement) {
        this.pattern = Pattern.compile(matchRules);
        this.replacement = replacement;
    }

    public String desensitize(PrivacyEncryptModel model, Object value) {
        return value == null ? null : pattern.matcher(value.toString()).replaceAll(replacement);
    }
}
