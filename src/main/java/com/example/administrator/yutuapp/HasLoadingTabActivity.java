/*
 * Adds one layout holding loading, empty and error frames to a tab host's content and shows at
 * most one of them at a time. initTagHost must run before any show or hide call, because the three
 * fields start out null.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

/**
 * A tab activity with loading, empty and error layers over its tab content.
 */
public class HasLoadingTabActivity extends Activity {
    private View mLoaddingFL = null;
    private View mEmptyFL = null;
    private View mErrorFL = null;

    public void initTagHost(TabHost tabHost){
        FrameLayout tmpFL = tabHost.getTabContentView();
        View.inflate(this, R.layout.layout_specialfl, tmpFL);
        mLoaddingFL = tmpFL.findViewById(R.id.Loadding_FL);
        mEmptyFL = tmpFL.findViewById(R.id.Empty_FL);
        mErrorFL = tmpFL.findViewById(R.id.Error_FL);
    }

    private void ShowSpecialFL(View FL){
        // A null argument matches none of the three frames, so hideSpecialFL hides them all;
        // showEmptyFL leaves only mEmptyFL visible.
        mLoaddingFL.setVisibility(FL == mLoaddingFL ? View.VISIBLE : View.GONE);
        mEmptyFL.setVisibility(FL == mEmptyFL ? View.VISIBLE : View.GONE);
        mErrorFL.setVisibility(FL == mErrorFL ? View.VISIBLE : View.GONE);
    }

    public void showLoaddingFL(){
        ShowSpecialFL(mLoaddingFL);
    }

    public void hideSpecialFL(){
        ShowSpecialFL(null);
    }

    public void showEmptyFL(){
        ShowSpecialFL(mEmptyFL);
    }

    public void showErrorFL(){
        ShowSpecialFL(mErrorFL);
    }
}
