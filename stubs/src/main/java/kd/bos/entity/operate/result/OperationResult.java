/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

/** Fails when cancelled, thrown, or holding an error of level Error. */
public class OperationResult {
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private boolean failed;
    private boolean showMessage = true;
    private String message;

    public List<OperateErrorInfo> getAllErrorInfo() { return allErrorInfo; }
    public List<Object> getSuccessPkIds() { return successPkIds; }

    public boolean isSuccess() {
        return !failed && allErrorInfo.stream().noneMatch(e -> e.getLevel() == ErrorLevel.Error);
    }

    public void setSuccess(boolean success) { this.failed = !success; }
    public boolean isShowMessage() { return showMessage; }
    public void setShowMessage(boolean showMessage) { this.showMessage = showMessage; }

    /** The message of a cancelled or thrown operation (not one of its error infos). */
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public void addError(String message) {
        OperateErrorInfo e = new OperateErrorInfo();
        e.setLevel(ErrorLevel.Error);
        e.setMessage(message);
        allErrorInfo.add(e);
    }
}
