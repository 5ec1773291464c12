/*
 * Trims the typed keyword and refuses an empty one with a short toast. Otherwise it finishes with
 * RESULT_OK and the keyword in the result intent.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a keyword and hands it back under "keyword".
 */
public class ProductSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productsearch);

        MyGlobal.BindBackBtn(this);
        final EditText tmpKeywordET = (EditText) findViewById(R.id.PS_Keyword_ET);
        findViewById(R.id.PS_Search_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and keeps this
                // screen open.
                String tmpKeyword = tmpKeywordET.getText().toString().trim();
                if(tmpKeyword.isEmpty()){
                    Toast.makeText(ProductSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent tmpData = new Intent();
                tmpData.putExtra("keyword", tmpKeyword);
                // The back button only finishes, so in that case the caller gets RESULT_CANCELED
                // with no data.
                setResult(RESULT_OK, tmpData);
                finish();
            }
        });
    }
}
