/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.privacy.utils;

import kd.bos.privacy.task.BaseTask;

public class PrivacyDataTools {
    public PrivacyDataTools() { }
    public static String buildErrorInfo(Throwable p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public static BaseTask getTaskByPrimaryKey(Long p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
