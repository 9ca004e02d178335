/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.scheme;


public class PrivacySchemeSetting {
    public PrivacySchemeSetting() { }
    public static boolean hasDataClassifyFromDesensitize(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
