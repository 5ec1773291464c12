package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.WD_MyFavorite_VM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member's favourites from the shop. A tapped row opens MyFavoriteDetailActivity
 * with its WD_MyFavorite_VM under "VM".
 */
public class MyFavoriteActivity extends Activity {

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

        findViewById(R.id.Global_Back_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        HttpHelper tmpHH = HttpHelper.getInstance();
        tmpHH.GetFavoriteList(MyGlobal.getInstance().GetMemberID(), tmpHH.new DataArrCallBackHandler() {
            @Override
            public void onSuccess(JSONArray Arr) {
                if(Arr.length() == 0){
                    Toast.makeText(MyFavoriteActivity.this, "还没有收藏的商品", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    BuildFavoriteView(Arr);
                } catch (JSONException e){
                    OnFailure(-1, e.getMessage());
                }
            }

            @Override
            public void OnFailure(int Code, String ErrMSG) {
                Toast.makeText(MyFavoriteActivity.this, ErrMSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void BuildFavoriteView(JSONArray Arr) throws JSONException {
        LinearLayout tmpListLL = (LinearLayout) findViewById(R.id.WD_MyFavorite_LL);
        int tmpPadding = getResources().getDimensionPixelOffset(R.dimen.px12);
        for(int i = 0; i < Arr.length(); i++){
            JSONObject tmpObj = Arr.getJSONObject(i);
            WD_MyFavorite_VM tmpVM = new WD_MyFavorite_VM();
            tmpVM.ID = Integer.parseInt(tmpObj.getString("fav_id"));
            tmpVM.Title = tmpObj.getString("name");
            tmpVM.ImageSrc = tmpObj.getString("small_pic");
            tmpVM.Price = Float.parseFloat(tmpObj.getString("g_price"));
            tmpVM.Store = Integer.parseInt(tmpObj.getString("store"));
            tmpVM.ProductID = Integer.parseInt(tmpObj.getString("product_id"));

            TextView tmpTV = new TextView(this);
            tmpTV.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
            tmpTV.setBackgroundResource(R.color.colorActivityBG);
            tmpTV.setText(tmpVM.Title + "  " + MyGlobal.PriceFormater(tmpVM.Price) + "  " + (tmpVM.IsHas() ? "有货" : "没货"));
            tmpTV.setTag(tmpVM);
            tmpTV.setOnClickListener(mClickListener);
            tmpListLL.addView(tmpTV);
        }
    }
}
