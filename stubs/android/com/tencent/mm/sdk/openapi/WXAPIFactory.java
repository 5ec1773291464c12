// Stand-in for the WeChat SDK's factory (a billing service that is not served here). No WeChat
// app takes the request: sendReq logs what it was handed and answers false, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                Log.i("WXAPI", "sendReq for " + appId + ": appId=" + req.appId + " partnerId=" + req.partnerId
                        + " prepayId=" + req.prepayId + " nonceStr=" + req.nonceStr + " timeStamp=" + req.timeStamp
                        + " packageValue=" + req.packageValue + " sign=" + req.sign + "; no WeChat app here, not sent");
                return false;
            }
        };
    }
}
