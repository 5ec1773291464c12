// Stand-in for the WeChat SDK's API (a billing service that is not served here): the one call
// that the app makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /**
     * Hands the request to the WeChat app; false when it could not be handed on.
     */
    boolean sendReq(PayReq req);
}
