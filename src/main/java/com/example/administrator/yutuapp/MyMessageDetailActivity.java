/*
 * Fills the title, date and content views from the passed WD_MyMessage_VM; the date view shows the
 * BuildD text exactly as given.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorreria.WD_MyMessage_VM;

/**
 * One message, handed over under "VM".
 */
public class MyMessageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessagedetail);

        MyGlobal.BindBackBtn(this);
        // The extra must be present; without it tmpVM is null and the first setText call throws.
        WD_MyMessage_VM tmpVM = (WD_MyMessage_VM) getIntent().getSerializableExtra("VM");
        ((TextView) findViewById(R.id.MMD_Title_TV)).setText(tmpVM.Title);
        ((TextView) findViewById(R.id.MMD_Date_TV)).setText(tmpVM.BuildD);
        ((TextView) findViewById(R.id.MMD_Content_TV)).setText(tmpVM.Content);
    }
}
