/* Stand-in for the host platform (stubs/): not the host's code. AES-GCM keyed per perm_encryptionscheme row. */
package kd.bos.privacy.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.Orm;

/** The key comes from the scheme row's id and number; the IV from the plain text, so equal texts encrypt alike. */
public class PrivacyEncryptService {
    public PrivacyEncryptService() { }

    public JSONObject encryptData(Long schemeId, String data) {
        return run(schemeId, data, true);
    }

    public JSONObject decryptData(Long schemeId, String data) {
        return run(schemeId, data, false);
    }

    private static JSONObject run(Long schemeId, String data, boolean encrypt) {
        JSONObject r = new JSONObject();
        List<Map<String, Object>> rows = Orm.rows("select fid, number, enable from t_perm_encryptionscheme where fid = ?", schemeId);
        if (rows.isEmpty() || !"1".equals(String.valueOf(rows.get(0).get("enable")).trim())) {
            r.put("success", false);
            r.put("description", "encryption scheme " + schemeId + (rows.isEmpty() ? " does not exist" : " is disabled"));
            return r;
        }
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest((schemeId + ":" + rows.get(0).get("number")).getBytes(StandardCharsets.UTF_8)), 16);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            if (encrypt) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                byte[] iv = Arrays.copyOf(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), 12);
                c.init(Cipher.ENCRYPT_MODE, spec, new GCMParameterSpec(128, iv));
                byte[] ct = c.doFinal(data.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, 12 + ct.length);
                System.arraycopy(ct, 0, out, 12, ct.length);
                r.put("data", Base64.getEncoder().encodeToString(out));
            } else {
                byte[] in = Base64.getDecoder().decode(data);
                c.init(Cipher.DECRYPT_MODE, spec, new GCMParameterSpec(128, in, 0, 12));
                r.put("data", new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8));
            }
            r.put("success", true);
        } catch (Exception e) {
            r.put("success", false);
            r.put("description", (encrypt ? "encryption" : "decryption") + " failed: " + e);
        }
        return r;
    }
}
