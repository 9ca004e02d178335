/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.privacy.task.BaseTask;

public class PrivacyTaskUtils {
    public PrivacyTaskUtils() { }
    public static void buildPrivacyTable(Set<String> p0) { /*STUB*/ }
    public static kd.bos.dataentity.SqlParameter[] buildSqlParameter(Long p0, DynamicObject p1, int p2, String p3) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static List<BaseTask> getAllTaskDataByTaskId(List<Long> p0, List<String> p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static void printTaskLog(kd.bos.dataentity.SqlParameter[] p0, int p1) { /*STUB*/ }
    public static Map<String,Map<String,Object>> queryAllEncryptData(Object p0, DynamicObjectCollection p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static void updateEncryptAlgorithmField(DynamicObjectCollection p0) { /*STUB*/ }
    public static void updatePrivacyTaskStatus(List<Long> p0) { /*STUB*/ }
}
