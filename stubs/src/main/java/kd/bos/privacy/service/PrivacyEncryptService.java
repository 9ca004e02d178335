/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.service;

import com.alibaba.fastjson.JSONObject;

public class PrivacyEncryptService {
    public PrivacyEncryptService() { /*STUB*/ }
    public JSONObject decryptData(Long p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public JSONObject encryptData(Long p0, String p1) { /*STUB*/ throw new UnsupportedOperationException(); }
}
