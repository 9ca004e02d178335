/*
 * Holds helpers for the privacy plugin: a license check for the "PRIVACY" group through the
 * license service, and a test for whether a string is all lower-case.
 */
package kd.bos.privacy.plugin;

import java.util.Locale;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.service.ServiceFactory;

public class PrivacyPluginUtil {
    private final static String LICENSE_GROUPNUMBER = "PRIVACY";// 产品线编码

    public static LicenseCheckResult getLicenseCheckResult() {
        LicenseCheckResult checkResult = ServiceFactory.getService(ILicenseService.class).checkGroup(LICENSE_GROUPNUMBER);
        return checkResult;
    }

    /**
     * Null or empty counts as lower-case; otherwise the string must equal its English-locale
     * lower-case form, so "ab1" passes and "aB" fails.
     */
    public static boolean isAllLowerCase(String str) {
        if (StringUtils.isEmpty(str)) {
            return true;
        } else {
            String lowerStr = str.toLowerCase(Locale.ENGLISH);
            return str.equals(lowerStr);
        }
    }
}
