package com.belvenix.rpc;

/**
 * The response to a plain RPC request.
 */
public class RPCResponse {

    public static int STATUS_FAILURE = -1; // SKELETON

    // SKELETON
    public RPCResponse() {
    }

    // SKELETON
    public RPCResponse(Object data) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getData() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setData(Object data) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setStatus(int status) {
        throw new UnsupportedOperationException("SKELETON");
    }

}
