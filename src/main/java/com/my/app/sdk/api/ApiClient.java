/*
 * Declares five remote operations, each bound by its annotation to an operation type and marked
 * @SignCheck; each takes the same request type and returns the raw response as a String.
 */
package com.my.app.sdk.api;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.my.app.sdk.api.request.ApiRequestPostReq;

public interface ApiClient {

    /**
     * The same request object type serves all five operations, so only the annotation value tells
     * them apart.
     */
    @OperationType(value = "com.yuchi.register")
    @SignCheck
    String apiRegisterPost(ApiRequestPostReq apiRequestPostReq);

    @OperationType(value = "com.yuchi.withdraw")
    @SignCheck
    String apiWithdrawPost(ApiRequestPostReq apiRequestPostReq);

    @OperationType(value = "com.yuchi.taskevent")
    @SignCheck
    String apiTaskeventPost(ApiRequestPostReq apiRequestPostReq);

    @OperationType(value = "com.yuchi.adevent")
    @SignCheck
    String apiAdeventPost(ApiRequestPostReq apiRequestPostReq);

    @OperationType(value = "com.yuchi.wxlogin")
    @SignCheck
    String apiWxloginPost(ApiRequestPostReq apiRequestPostReq);

}
