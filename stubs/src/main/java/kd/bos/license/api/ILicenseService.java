/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.license.api;

public interface ILicenseService {
    LicenseCheckResult checkGroup(String groupNumber);
}
