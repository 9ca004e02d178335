/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.license.api;


public class LicenseCheckResult {
    public LicenseCheckResult() { }
    public Boolean getHasLicense() { /*STUB*/ throw new UnsupportedOperationException(); }
}
