/*
 * Loads the shop's sign-up page into the web view of the shared layout and calls its Destory when
 * the activity is destroyed. Unlike the order page, this address gets no ssid.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The shop's sign-up page.
 */
public class RegisterActivity extends Activity {
    private ZMXWebView m_wv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavoritedetail);

        MyGlobal.BindBackBtn(this);
        m_wv = (ZMXWebView) findViewById(R.id.My_WebView);
        m_wv.LoadUrl(MyGlobal.BASEURL + "/index.php/wap/passport-signup.html");
    }

    @Override
    public void onDestroy(){
        m_wv.Destory();
        super.onDestroy();
    }
}
