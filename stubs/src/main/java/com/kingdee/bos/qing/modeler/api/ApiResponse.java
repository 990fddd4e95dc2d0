// Stand-in for the Qing modeler's API: the response of a modeler call (data and message).
package com.kingdee.bos.qing.modeler.api;

public class ApiResponse<T> {
    private final T data;
    private final String message;

    public ApiResponse(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public T getData() { return data; }
    public String getMessage() { return message; }
}
