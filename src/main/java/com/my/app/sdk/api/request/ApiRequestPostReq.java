/*
 * Holds the JSON text of a gateway request body, which is set once in the constructor and read
 * back unchanged.
 */
package com.my.app.sdk.api.request;

/**
 * 网关请求: 请求体为 JSON 文本
 */
public class ApiRequestPostReq {

    private String requestBody;

    public ApiRequestPostReq(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }
}
