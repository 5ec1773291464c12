package com.example.administrator.yutuapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat launches this after a payment. The flag tells the page that started the payment to load
 * its order page on its next start.
 */
public class WXPayEntryActivity extends Activity {
    public static boolean LauchTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauchTag = true;
        finish();
    }
}
