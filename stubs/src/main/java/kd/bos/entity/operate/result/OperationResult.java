// Stand-in for the host platform: the result of an operation (success, saved ids, error messages).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an operation's outcome in plain fields; success starts true, and both lists are created
 * once and handed out live, so callers fill them directly.
 */
public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorInfo;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", errors=" + allErrorInfo + ", pks=" + successPkIds + "}";
    }
}
