/*
 * Fetches the favourites for MyGlobal's member id and adds one plain text row per entry to
 * WD_MyFavorite_LL. Each row carries its WD_MyFavorite_VM as the view tag, which the shared click
 * listener passes on. Empty lists and failures end as toasts from ListCallBackHandler.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorreria.WD_MyFavorite_VM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member's favourites from the shop. A tapped row opens MyFavoriteDetailActivity
 * with its WD_MyFavorite_VM under "VM".
 */
public class MyFavoriteActivity extends Activity {

    /**
     * One listener serves every row; it relies on each row's tag being the WD_MyFavorite_VM set in
     * BuildFavoriteView.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MyFavoriteActivity.this, MyFavoriteDetailActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("VM", (WD_MyFavorite_VM) view.getTag());
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavorite);

        MyGlobal.BindBackBtn(this);

        HttpHelper tmpHH = HttpHelper.getInstance();
        // The request runs once per onCreate, so coming back from the detail page does not refresh
        // the list.
        tmpHH.GetFavoriteList(MyGlobal.getInstance().GetMemberID(), tmpHH.new ListCallBackHandler(this, "还没有收藏的商品") {
            @Override
            public void BuildView(JSONArray Arr) throws JSONException {
                BuildFavoriteView(Arr);
            }
        });
    }

    private void BuildFavoriteView(JSONArray Arr) throws JSONException {
        LinearLayout tmpListLL = (LinearLayout) findViewById(R.id.WD_MyFavorite_LL);
        for(int i = 0; i < Arr.length(); i++){
            JSONObject tmpObj = Arr.getJSONObject(i);
            WD_MyFavorite_VM tmpVM = new WD_MyFavorite_VM();
            // Numeric fields arrive as strings and are parsed here. getString throws JSONException
            // for a missing key, which ListCallBackHandler shows as the error toast.
            tmpVM.ID = Integer.parseInt(tmpObj.getString("fav_id"));
            tmpVM.Title = tmpObj.getString("name");
            tmpVM.ImageSrc = tmpObj.getString("small_pic");
            tmpVM.Price = Float.parseFloat(tmpObj.getString("g_price"));
            tmpVM.Store = Integer.parseInt(tmpObj.getString("store"));
            tmpVM.ProductID = Integer.parseInt(tmpObj.getString("product_id"));
            // The row text joins the title, the formatted price and a stock word chosen by the
            // VM's IsHas, two spaces apart; a price of 12.5 shows as ￥12.50.
            tmpListLL.addView(MyGlobal.BuildPlainRow(this, tmpVM.Title + "  " + MyGlobal.PriceFormater(tmpVM.Price) + "  " + (tmpVM.IsHas() ? "有货" : "没货"),
                    tmpVM, mClickListener));
        }
    }
}
