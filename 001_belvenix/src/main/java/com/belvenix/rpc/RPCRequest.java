package com.belvenix.rpc;

/**
 * A plain RPC request: the data the client sent.
 */
public class RPCRequest {

    private Object data;

    public RPCRequest(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

}
