/*
 * Shows the shopping-cart page in a ZMXWebView and passes payment requests raised by that page to
 * IWXAPI. onCreateView wires the web view's pay and page-finished callbacks, the back-home button
 * and the top bar. Each time the fragment starts, onStart chooses one of three paths: wait for
 * auto-login, finish a pending payment, or reload the cart with the current SSID. The static
 * mWXOrderId and WXPayEntryActivity.LauchTag link the pay callback to onStart: the callback sets
 * the id and clears the flag, and PayEnding loads the order page once the flag reads true.
 * BuildProductView separately turns a JSON product array into native rows.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorreria.Base_Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGouWuChe extends HasLoginDlgFragment {

    /**
     * Static, so a pending order id lives as long as the process does, even if this fragment is
     * recreated while the payment app is in front. While it is non-null, onStart no longer reloads
     * m_url and waits for WXPayEntryActivity.LauchTag instead; PayEnding clears it.
     */
    private static String mWXOrderId = null;

    /**
     * Assigned in onCreateView; onStart, PayEnding and the back button all load pages into it, so
     * they assume the view has already been created.
     */
    private ZMXWebView  m_wv        =   null;
    /**
     * Every load appends "?ssid=" plus the current SSID, so this URL must not carry its own query
     * string; for example, with SSID abc the load is BASEURL + "/wap/cart.html?ssid=abc".
     */
    private String      m_url       =   MyGlobal.BASEURL + "/wap/cart.html";
    /**
     * Top bar toggled by onPageFinished: it is visible only while the loaded page's host contains
     * ".alipay.".
     */
    private RelativeLayout  m_top   =   null;
    /**
     * Name reported to MobclickAgent; onResume and onPause must pass the same string for start and
     * end to pair up.
     */
    private final String    mPageName   =   "FragmentGouWuChe";
    public FragmentGouWuChe() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View    tmpView = inflater.inflate(R.layout.fragment_gouwuche, null);

        m_wv = (ZMXWebView)tmpView.findViewById(R.id.GWC_WebView);
        // Called when the page asks to pay; its values go into a PayReq unchanged, and the order
        // id is kept for PayEnding.
        m_wv.setOnPayTriggerListener(new ZMXWebView.OnPayTriggerListener() {
            @Override
            public void OnPayTriggerListener(String appid,String mch_id, String nonce_str, String prepay_id, String sign, String timestamp, String packageValue,String orderId) {
                // getActivity() is dereferenced here, so the fragment must still be attached when
                // the page triggers payment.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // LauchTag is cleared and the order id stored before sendReq, so that when
                        // the fragment starts again onStart sees a payment still in progress and
                        // holds the page until LauchTag reads true.
                        WXPayEntryActivity.LauchTag = false;
                        mWXOrderId = orderId;
                        // A new IWXAPI is created for each request, using the appid the page sent.
                        IWXAPI  msgApi = WXAPIFactory.createWXAPI(getActivity(), appid);
                        PayReq  request = new PayReq();
                        request.appId = appid;
                        request.partnerId = mch_id;
                        request.prepayId= prepay_id;
                        request.nonceStr= nonce_str;
                        request.timeStamp= timestamp;
                        request.packageValue = packageValue;
                        request.sign= sign;
                        // A false result from sendReq is only logged; mWXOrderId stays set, so
                        // onStart keeps skipping the cart reload until LauchTag becomes true.
                        boolean tmpR = msgApi.sendReq(request);
                        if(!tmpR){
                            Log.e("WXPay","发送请求失败");
                        }
                    }
                });
            }
        });
        m_wv.setOnPageFinishedListener(new ZMXWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // getHost() is null for URLs without an authority (about:blank, for example), and
                // the null check sends such pages to the GONE branch.
                Uri tmpUri = Uri.parse(url);
                String tmpHost = tmpUri.getHost();
                // A host of the form x.alipay.y contains ".alipay.", so the top bar with its
                // back-home button appears; any other host hides the bar.
                if(tmpHost != null && tmpHost.indexOf(".alipay.") != -1){
                    m_top.setVisibility(View.VISIBLE);
                }
                else {
                    m_top.setVisibility(View.GONE);
                }
            }
        });
        ImageButton     BackHomeBtn = (ImageButton) tmpView.findViewById(R.id.Back_Home_Btn);
        BackHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the payment page by reloading the cart with a freshly read SSID.
                m_wv.LoadUrl(m_url + "?ssid=" + MyGlobal.getInstance().GetSSID());
            }
        });
        // Looked up after the listeners are registered; onPageFinished dereferences it, so it must
        // be assigned before the first page finishes loading.
        m_top = tmpView.findViewById(R.id.GWC_Top_FL);

        return  tmpView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When not logged in, the cart load is deferred to the completion handler, which reads the
        // SSID after auto-login finishes.
        if(!MyGlobal.getInstance().HasLogined()){
            AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
            // tmpALH.new CompleteHandler creates an inner-class instance bound to this helper
            // object.
            tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
                @Override
                public void onComplete() {
                    FragmentGouWuChe.this.CloseLoading();
                    // ZMXApplication.mOnBackTag suppresses the reload here, and the same check
                    // guards the logged-in branch below.
                    if(!ZMXApplication.mOnBackTag){
                        m_wv.LoadUrl(m_url + "?ssid=" + MyGlobal.getInstance().GetSSID());
                    }
                }
            });
            // The spinner is shown only while auto-login is still pending; onComplete closes it
            // again.
            if(tmpALH.IsWaitting()){
                ShowLoading();
            }

        }
        else {
            // While a payment is pending nothing is reloaded, so the page stays as it was until
            // LauchTag is true; at that point PayEnding shows the order and clears the id.
            if(mWXOrderId != null){
                if(WXPayEntryActivity.LauchTag){
                    PayEnding();
                }
            }else {
                if(!ZMXApplication.mOnBackTag){
                    m_wv.LoadUrl(m_url + "?ssid=" + MyGlobal.getInstance().GetSSID());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if(m_wv != null){
            // Destory is ZMXWebView's own teardown, and it runs before super.onDestroy.
            m_wv.Destory();
        }
        super.onDestroy();
    }


    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so MobclickAgent can time the page.
        MobclickAgent.onPageEnd(mPageName);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }


    public void PayEnding(){
        // ORDERURL is formatted with the order id as its single argument; clearing mWXOrderId
        // afterwards lets the next onStart reload the cart normally.
        m_wv.LoadUrl(String.format(MyGlobal.ORDERURL,mWXOrderId));
        mWXOrderId = null;
    }




    /**
     * Builds one RelativeLayout row per JSON object. The image sits on the left; title, price and
     * buy count stack to its right; the comment count and stock label share the buy count's
     * baseline. getView() must be non-null, so call this only after onCreateView.
     */
    public void BuildProductView(JSONArray tmpArr){

        Context tmpContext = getContext();
        View    tmpView = getView();
        // px2dip turns 520 into the image size used for both width and height; SUB_MARGIN and
        // PARENT_PADDING are derived the same way from 100 and 50.
        int IMG_WIDTH = MyGlobal.px2dip(tmpContext,520);
        int IMG_HEIGHT = MyGlobal.px2dip(tmpContext,520);

        int     SUB_MARGIN = MyGlobal.px2dip(tmpContext,100);
        int     PARENT_PADDING = MyGlobal.px2dip(tmpContext,50);

        LinearLayout tmpResultLL = tmpView.findViewById(R.id.PSR_ProductLST_LL);
        try
        {
            for (int i = 0; i < tmpArr.length(); i++) {
                Base_Product tmpProduct = new Base_Product();
                // Each field is read with getString and then parsed. A missing key throws
                // JSONException, which ends the loop but keeps the rows already added; a
                // non-numeric price or count throws NumberFormatException, which propagates out of
                // the method.
                JSONObject tmpObj = (JSONObject) tmpArr.get(i);
                tmpProduct.ProductID = tmpObj.getString("product_id");
                tmpProduct.ProductTitle = tmpObj.getString("name");
                tmpProduct.ProductPrice = Float.parseFloat(tmpObj.getString("g_price"));
                tmpProduct.ProductImg = tmpObj.getString("small_pic");
                tmpProduct.BuyCount = Integer.parseInt(tmpObj.getString("buy_count"));
                tmpProduct.CommentsCount = Integer.parseInt(tmpObj.getString("comments_count"));
                tmpProduct.StoreCount = Integer.parseInt(tmpObj.getString("store"));
                RelativeLayout tmpRL = new RelativeLayout(tmpContext);
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpRL.setLayoutParams(tmpRLP);
                tmpRL.setBackgroundResource(R.color.colorActivityBG);
                tmpRL.setPadding(PARENT_PADDING, PARENT_PADDING, PARENT_PADDING, PARENT_PADDING);
                tmpRL.setTag(tmpProduct.ProductID);
                ImageView tmpIV = new ImageView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP = new RelativeLayout.LayoutParams(IMG_WIDTH, IMG_HEIGHT);
                tmpVRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpIV.setLayoutParams(tmpVRLP);
                tmpIV.setImageURI(Uri.parse(tmpProduct.ProductImg));
                // Child ids are i * 100 + k for k = 1 to 6, so every child in row i has a distinct
                // id that the RIGHT_OF, BELOW and ALIGN_BASELINE rules can target; for row 2 the
                // image is 201, the title 202, the price 203 and the buy count 204.
                tmpIV.setId(i * 100 + 1);
                tmpRL.addView(tmpIV);


                TextView tmpTV = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tmpVRLP1.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV.setLayoutParams(tmpVRLP1);
                tmpTV.setId(i * 100 + 2);
                tmpTV.setText(tmpProduct.ProductTitle);
                tmpRL.addView(tmpTV);


                TextView tmpTV1 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The price sits below the title (k = 2) and to the right of the image (k = 1);
                // the buy count below repeats this pattern under the price.
                tmpVRLP2.addRule(RelativeLayout.BELOW, i * 100 + 2);
                tmpVRLP2.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV1.setLayoutParams(tmpVRLP2);
                tmpTV1.setId(i * 100 + 3);
                tmpTV1.setText(MyGlobal.PriceFormater(tmpProduct.ProductPrice));
                tmpRL.addView(tmpTV1);


                TextView tmpTV2 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP3.addRule(RelativeLayout.BELOW, i * 100 + 3);
                tmpVRLP3.addRule(RelativeLayout.RIGHT_OF, i * 100 + 1);
                tmpTV2.setLayoutParams(tmpVRLP3);
                tmpTV2.setId(i * 100 + 4);
                tmpTV2.setText(tmpProduct.BuyCount + "人购买");
                tmpRL.addView(tmpTV2);


                TextView tmpTV3 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Shares the baseline of the buy-count text (i * 100 + 4) and sits to its right,
                // with SUB_MARGIN on both sides.
                tmpVRLP4.addRule(RelativeLayout.ALIGN_BASELINE, i * 100 + 4);
                tmpVRLP4.addRule(RelativeLayout.RIGHT_OF, i * 100 + 4);
                tmpVRLP4.leftMargin = SUB_MARGIN;
                tmpVRLP4.rightMargin = SUB_MARGIN;
                tmpTV3.setLayoutParams(tmpVRLP4);
                tmpTV3.setId(i * 100 + 5);
                tmpTV3.setText(tmpProduct.CommentsCount + "人评论");
                tmpRL.addView(tmpTV3);


                TextView tmpTV4 = new TextView(tmpContext);
                RelativeLayout.LayoutParams tmpVRLP5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tmpVRLP5.addRule(RelativeLayout.ALIGN_BASELINE, i * 100 + 4);
                // The stock label is on the same baseline but pinned to the row's right edge;
                // HasStore() picks which of two labels is shown.
                tmpVRLP5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tmpTV4.setLayoutParams(tmpVRLP5);
                tmpTV4.setId(i * 100 + 6);
                tmpTV4.setText(tmpProduct.HasStore() ? "有货" : "没货");
                tmpRL.addView(tmpTV4);

                // Rows are only appended and the list is never cleared here, so calling this twice
                // lists every product twice.
                tmpResultLL.addView(tmpRL);
            }
        }
        catch (JSONException e) {
            // A JSONException stops the loop at the failing element and is only printed.
            e.printStackTrace();
        }
    }

}
