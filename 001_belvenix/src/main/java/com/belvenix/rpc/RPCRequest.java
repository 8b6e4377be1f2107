package com.belvenix.rpc;

/**
 * A plain RPC request.
 */
public class RPCRequest {

    // SKELETON
    public Object getData() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
