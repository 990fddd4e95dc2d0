// Stand-in for the host platform: the result of a micro-service call (success, data, message).
package kd.bos.mservice.result;

public class ServiceResult<T> {
    private boolean success;
    private T data;
    private String message;

    public ServiceResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean getSuccess() { return success; }
    public T getData() { return data; }
    public String getMessage() { return message; }
}
