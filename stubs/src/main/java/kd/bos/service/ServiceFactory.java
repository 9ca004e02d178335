/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.stub.Host;

/** Host services by interface: enabled languages from the setting "langs" (first is default); licences are always refused. */
public class ServiceFactory {
    public static <T> T getService(Class<T> type) {
        if (type == IInteService.class) return type.cast((IInteService) ServiceFactory::enabledLangs);
        if (type == ILicenseService.class) {
            return type.cast((ILicenseService) group -> new LicenseCheckResult(false, "No licence for product group " + group));
        }
        throw new IllegalArgumentException("No host service " + type.getName());
    }

    private static List<EnabledLang> enabledLangs() {
        List<EnabledLang> langs = new ArrayList<>();
        for (String number : Host.setting("langs", "zh_CN").split(",")) {
            number = number.trim();
            if (number.isEmpty()) continue;
            Locale locale = Locale.forLanguageTag(number.replace('_', '-'));
            langs.add(new EnabledLang(number, locale.getDisplayName(locale), langs.isEmpty()));
        }
        return langs;
    }
}
