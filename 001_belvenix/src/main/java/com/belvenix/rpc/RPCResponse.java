package com.belvenix.rpc;

/**
 * The response to a plain RPC request. The status codes are those of the client library.
 */
public class RPCResponse {

    public static int STATUS_SUCCESS = 0;
    public static int STATUS_FAILURE = -1;

    private int status = STATUS_SUCCESS;
    private Object data;

    public RPCResponse() {
    }

    public RPCResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
