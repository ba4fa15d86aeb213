// Stand-in, not the real RPC library: thrown by an RpcFactory proxy when the gateway cannot be
// reached or does not answer 200. The message says what failed.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
