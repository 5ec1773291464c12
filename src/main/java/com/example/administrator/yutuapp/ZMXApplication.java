package com.example.administrator.yutuapp;

import android.app.Application;

public class ZMXApplication extends Application {
    /**
     * While set, the pages do not reload on start.
     */
    public static boolean mOnBackTag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AutoLoginHelper.getInstance().Start(this);
    }
}
