/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.task;

import java.util.List;
import java.util.Map;

import kd.bos.privacy.service.PrivacyEncryptService;
import kd.bos.stub.Orm;

/** Decrypts the field with the old scheme (foldencrypt_type) and encrypts it with the one its privacy scheme now sets. */
public class ExchangeTask extends BaseTask {
    private Long newScheme;

    @Override
    int run() {
        List<Map<String, Object>> rows = Orm.rows("select e.fencrypt_algorithm from t_privacy_task t join t_privacy_scheme_encrypt e on e.fid = t.fschemeid"
                + " where t.fid = ? and lower(e.fencrypt_table_name) = lower(t.ftable_name) and lower(e.fencrypt_field_name) = lower(t.ffield_name)", getTaskId());
        if (rows.isEmpty()) throw new IllegalStateException("no new encryption for " + getTableName() + "." + getFieldName() + " in the task's scheme");
        newScheme = Long.valueOf(rows.get(0).get("fencrypt_algorithm").toString());
        return super.run();
    }

    @Override
    protected String convert(String value) {
        PrivacyEncryptService service = new PrivacyEncryptService();
        return data(service.encryptData(newScheme, data(service.decryptData(Long.valueOf(getOldEncryptType()), value))));
    }
}
