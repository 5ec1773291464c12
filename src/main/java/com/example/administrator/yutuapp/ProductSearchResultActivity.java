/*
 * Shows the keyword on a button, asks HttpHelper.SearchProduct for matches, and adds one plain row
 * per product to PSR_ProductLST_LL, tagging each row with its product id string. The result tells
 * the caller what happened: RESULT_OK with product_id for a chosen row, RESEARCH_RESULTCODE with
 * no data for a new search, or RESULT_CANCELED from the back button.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorreria.Base_Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's products for the keyword under "keyword". A tapped row hands back its "product_id";
 * the keyword button hands back RESEARCH_RESULTCODE to search again.
 */
public class ProductSearchResultActivity extends Activity {
    /**
     * RESULT_FIRST_USER is 1, so this is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static int RESEARCH_RESULTCODE = RESULT_FIRST_USER + 1;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent tmpData = new Intent();
            // The tag is the product id String set in BuildProductView; a tag of another type
            // would throw ClassCastException here.
            tmpData.putExtra("product_id", (String) view.getTag());
            setResult(RESULT_OK, tmpData);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productsearchresult);

        MyGlobal.BindBackBtn(this);
        String tmpKeyword = getIntent().getStringExtra("keyword");
        Button tmpKeywordBtn = (Button) findViewById(R.id.PSR_Keyword_Btn);
        tmpKeywordBtn.setText(tmpKeyword);
        tmpKeywordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESEARCH_RESULTCODE);
                finish();
            }
        });

        HttpHelper tmpHH = HttpHelper.getInstance();
        // An empty result or a failure shows only a toast from ListCallBackHandler, with the
        // keyword button still usable.
        tmpHH.SearchProduct(tmpKeyword, tmpHH.new ListCallBackHandler(this, "没有找到相关商品") {
            @Override
            public void BuildView(JSONArray Arr) throws JSONException {
                BuildProductView(Arr);
            }
        });
    }

    private void BuildProductView(JSONArray Arr) throws JSONException {
        LinearLayout tmpResultLL = (LinearLayout) findViewById(R.id.PSR_ProductLST_LL);
        for(int i = 0; i < Arr.length(); i++){
            JSONObject tmpObj = Arr.getJSONObject(i);
            Base_Product tmpProduct = new Base_Product();
            tmpProduct.ProductID = tmpObj.getString("product_id");
            tmpProduct.ProductTitle = tmpObj.getString("name");
            // Only the id, name and price are filled; the other Base_Product fields keep their
            // defaults.
            tmpProduct.ProductPrice = Float.parseFloat(tmpObj.getString("g_price"));
            tmpResultLL.addView(MyGlobal.BuildPlainRow(this, tmpProduct.ProductTitle + "  " + MyGlobal.PriceFormater(tmpProduct.ProductPrice),
                    tmpProduct.ProductID, mClickListener));
        }
    }
}
