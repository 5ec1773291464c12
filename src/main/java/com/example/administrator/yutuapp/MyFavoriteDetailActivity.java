/*
 * Shows a favourited product in a ZMXWebView and lets the page start a WeChat payment. onCreate
 * reads the serialized WD_MyFavorite_VM from the "VM" extra, builds the product URL from its
 * ProductID and the session id, and registers a pay listener that copies the page's payment fields
 * into a PayReq sent through IWXAPI. The order id is kept in a static field while the user is in
 * WeChat. When the activity starts again with that id set and WXPayEntryActivity.LauchTag true,
 * PayEnding loads the order page and clears the id.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorreria.WD_MyFavorite_VM;

public class MyFavoriteDetailActivity extends Activity {
    private ZMXWebView m_wv=null;
    /**
     * Static, so the pending order id belongs to the class rather than one instance; non-null
     * means a payment request was sent and has not yet been followed up in onStart.
     */
    private static String mWXOrderId=null;
    private String m_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myfavoritedetail);

        //返回按钮事件绑定
        ImageButton backBtn = (ImageButton) findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //载入商品页面
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Requires the caller to have put a WD_MyFavorite_VM under the "VM" key; without extras or
        // that key, this line or the next one fails.
        WD_MyFavorite_VM tmpVM=(WD_MyFavorite_VM) extras.getSerializable( "VM" );
        m_id=tmpVM.ProductID+"";

        String tmpSSID=MyGlobal.getInstance().GetSSID();
        m_wv = (ZMXWebView) findViewById( R.id.My_WebView );

        String tmpStr=String.format(MyGlobal.PRODUCTURL+"?ssid=%s",m_id,tmpSSID);
        m_wv.LoadUrl(tmpStr);

        //注册微信支付事件
        m_wv.setOnPayTriggerListener( new ZMXWebView.OnPayTriggerListener() {
            @Override
            public void OnPayTriggerListener(final String appid,final String mch_id, final String nonce_str,final String prepay_id,final String sign,final String timestamp,
                                             final String packageValue, final String orderId){
                // Posted to the UI thread so the WeChat API is created and called there, whichever
                // thread raised the pay trigger.
                MyFavoriteDetailActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the request is sent, so a true value seen later in
                        // onStart can only come after this payment request.
                        WXPayEntryActivity.LauchTag=false;
                        mWXOrderId=orderId;
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(MyFavoriteDetailActivity.this,appid);
                        PayReq request = new PayReq();
                        request.appId=appid;
                        request.partnerId=mch_id;
                        request.prepayId=prepay_id;
                        request. nonceStr=nonce_str;
                        request.timeStamp=timestamp;
                        request.packageValue=packageValue;
                        request.sign=sign;

                        boolean tmpR=msgApi.sendReq(request);
                        if (!tmpR){
                            Log.e( "WXPay","发送请求失败" );
                        }
                    }
                } );
            }
        } );

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both conditions must hold, a stored order id and LauchTag true; any other start, such as
        // returning from elsewhere, leaves the page as it is.
        if (mWXOrderId!=null){
            if (WXPayEntryActivity.LauchTag==true){
                PayEnding();
            }
        }
    }

    public void PayEnding(){
        m_wv.LoadUrl(String.format(MyGlobal.ORDERURL,mWXOrderId));
        // Cleared so that later onStart calls do not load the order page again.
        mWXOrderId=null;
    }

    @Override
    public void onDestroy(){
        if(m_wv!=null){
            m_wv.Destory();
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
