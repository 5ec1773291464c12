/*
 * Shows the web page of the order passed under "VM", with the session id added to its address. The
 * page's pay trigger becomes a WeChat PayReq built on the UI thread. The order id is kept in the
 * static mWXOrderId and WXPayEntryActivity.LauchTag is cleared. When WXPayEntryActivity later sets
 * that flag and this activity starts again, onStart loads that order's page once and then forgets
 * the id.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorreria.Base_Order;
import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The page of the order handed over under "VM", where an unpaid order can be paid.
 */
public class ContinuePayH5Activity extends Activity {
    private ZMXWebView m_wv = null;
    /**
     * Static, so the paid order's id outlives this instance; null means no payment is waiting for
     * a reload.
     */
    private static String mWXOrderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavoritedetail);

        MyGlobal.BindBackBtn(this);
        Base_Order tmpVM = (Base_Order) getIntent().getSerializableExtra("VM");
        m_wv = (ZMXWebView) findViewById(R.id.My_WebView);
        m_wv.LoadUrl(MyGlobal.BuildUrlWithSSID(String.format(MyGlobal.ORDERURL, tmpVM.OrderID)));

        m_wv.setOnPayTriggerListener(new ZMXWebView.OnPayTriggerListener() {
            @Override
            public void OnPayTriggerListener(final String appid, final String mch_id, final String nonce_str, final String prepay_id, final String sign, final String timestamp,
                                             final String packageValue, final String orderId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before sending, so a LauchTag left true by an earlier payment
                        // cannot trigger the reload in onStart.
                        WXPayEntryActivity.LauchTag = false;
                        mWXOrderId = orderId;
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(ContinuePayH5Activity.this, appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = mch_id;
                        request.prepayId = prepay_id;
                        request.nonceStr = nonce_str;
                        request.timeStamp = timestamp;
                        request.packageValue = packageValue;
                        request.sign = sign;
                        // A false return is only logged. mWXOrderId stays set, but onStart reloads
                        // nothing until LauchTag turns true.
                        if (!msgApi.sendReq(request)) {
                            Log.e("WXPay", "发送请求失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWXOrderId != null && WXPayEntryActivity.LauchTag) {
            m_wv.LoadUrl(String.format(MyGlobal.ORDERURL, mWXOrderId));
            // Cleared after one reload, so later starts keep whatever page is showing.
            mWXOrderId = null;
        }
    }

    @Override
    public void onDestroy() {
        m_wv.Destory();
        super.onDestroy();
    }
}
