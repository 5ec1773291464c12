/*
 * Hosts the site's home page in a ZMXWebView and wraps it in native chrome: a top bar with back
 * and search buttons, plus the host activity's tab_menu. The height of each bar is set from the
 * URL of every page that finishes loading. Pay requests from the page go to IWXAPI in the same way
 * as in the cart fragment, with the static mWXOrderId and WXPayEntryActivity.LauchTag telling
 * onStart when to show the order. Otherwise onStart reloads mPrevUrl, the last non-login page,
 * with a fresh SSID, or falls back to the home page. Search runs as two chained activities via
 * startActivityForResult, and mTag keeps the chosen product page through the next onStart.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class FragmentShouYe extends HasLoginDlgFragment {

    /**
     * Request codes that tell the two chained search activities apart in onActivityResult.
     */
    private static int   SEARCH_INPUT_REQUESTCODE  = 1;
    private static int   SEARCH_RESULT_REQUESTCODE = 2;

    /**
     * Static so a pending order id outlives recreation of the fragment; non-null means a payment
     * request was sent and PayEnding has not yet run.
     */
    private static String mWXOrderId    =   null;

    private ZMXWebView  mWV =   null;

    private RelativeLayout mTop =   null;
    private RadioGroup  mTabView    =   null;

    /**
     * Both URLs are format strings: this one takes the SSID and m_producturl takes the product id.
     */
    private String  m_url       =   MyGlobal.BASEURL + "/index.php/wap/?ssid=%s";
    private String  m_producturl=   MyGlobal.BASEURL + "/index.php/wap/product-%s.html";


    private ImageButton mBackHomeBtn = null;
    private ImageButton mSearchBtn = null;
    /**
     * Last finished page that was not a login page; onStart reloads it with the current SSID
     * instead of returning to the home page.
     */
    private String  mPrevUrl = null;
    private boolean mHideTag = false;
    private final String mPageName = "FragmentShouYe";
    /**
     * Set when onActivityResult loads a product page, so the next onStart skips every reload;
     * onStart resets it.
     */
    private boolean   mTag = false;
    public FragmentShouYe() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With alwayShow true, the base class hides its login panel on every resume; this fragment
        // shows the panel only when a login page finishes loading.
        alwayShow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View    tmpView = inflater.inflate(R.layout.fragment_shouye, null);

        mWV = (ZMXWebView)tmpView.findViewById(R.id.ZMXWV);
        mTop = (RelativeLayout)tmpView.findViewById(R.id.SY_Top_FL);
        // tab_menu belongs to the host activity, so it is looked up through getActivity() and not
        // in the inflated view.
        mTabView = (RadioGroup)getActivity().findViewById(R.id.tab_menu);

        mBackHomeBtn = (ImageButton) tmpView.findViewById(R.id.Back_Home_Btn);
        mBackHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two goBack calls step back two entries in the web history.
                mWV.goBack();
                mWV.goBack();
            }
        });
        mWV.setOnPayTriggerListener(new ZMXWebView.OnPayTriggerListener() {
            @Override
            public void OnPayTriggerListener(String appid,String mch_id, String nonce_str, String prepay_id, String sign, String timestamp, String packageValue,String orderId) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        WXPayEntryActivity.LauchTag = false;
                        mWXOrderId = orderId;
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = mch_id;
                        request.prepayId = prepay_id;
                        request.nonceStr = nonce_str;
                        request.timeStamp = timestamp;
                        request.packageValue = packageValue;
                        request.sign = sign;
                        boolean tmpR = msgApi.sendReq(request);
                        if (!tmpR) {
                            Log.e("WXPay", "发送请求失败");
                        }
                    }
                });
            }
        });
        mWV.setOnPageFinishedListener(new ZMXWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Uri tmpUri = Uri.parse(url);
                String tmpPath = tmpUri.getPath();
                String tmpHost = tmpUri.getHost();
                boolean isPay = false;
                // A page without a host (about:blank, data:) leaves the bars and mPrevUrl as they are.
                if(tmpHost == null){
                    return;
                }

                // A host containing ".alipay." or "mcashier." marks a payment page.
                if(tmpHost.indexOf(".alipay.") != -1 || tmpHost.indexOf("mcashier.") != -1){
                    isPay = true;
                }
                // Home paths and payment pages get both bars at px44 height, and every other page
                // collapses them to 0; for example, the path /index.php/wap/product-5.html matches
                // none of these, so tab_menu and the top bar shrink to 0.
                if( (tmpPath.compareTo("/index.php/wap/") == 0) || (tmpPath.compareTo("/index.php/wap/index.html") == 0 ) || (tmpPath.compareTo("/wap") == 0)  || isPay){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each LayoutParams type matches the view's parent: tab_menu sits in a
                            // RelativeLayout, aligned to the bottom, and mTop sits in a
                            // LinearLayout.
                            RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.px44));
                            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mTabView.setLayoutParams(tmpRLP);
                            LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelOffset(R.dimen.px44));
                            mTop.setLayoutParams(tmpLLP);
                        }

                    });

                }else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                            tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mTabView.setLayoutParams(tmpRLP);
                            LinearLayout.LayoutParams tmpLLP = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    0);
                            mTop.setLayoutParams(tmpLLP);
                        }
                    });

                }
                if(isPay){
                    mBackHomeBtn.setVisibility(View.VISIBLE);
                    // mSearchBtn is assigned only after this listener is registered, so it must be
                    // set before the first page finishes loading.
                    mSearchBtn.setVisibility(View.INVISIBLE);

                    // Payment pages also get tab_menu set to height 0 directly here. Whether this
                    // lands after the px44 set above depends on the thread onPageFinished runs on,
                    // because runOnUiThread runs at once only when already on the UI thread.
                    RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                    tmpRLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mTabView.setLayoutParams(tmpRLP);

                }
                else {
                    mBackHomeBtn.setVisibility(View.INVISIBLE);
                    mSearchBtn.setVisibility(View.VISIBLE);
                }
                String tmpLoginPath = "/passport-login.html";
                // Login pages are never stored in mPrevUrl, so onStart never reloads one; the
                // native login panel is shown instead.
                if(tmpPath.indexOf(tmpLoginPath) > -1){
                    ShowLogin();
                }
                else {
                    mPrevUrl = url;
                }
            }
        });

        mSearchBtn = (ImageButton) tmpView.findViewById(R.id.SY_Search_Btn);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenProductSearchActivity();
            }
        });


        return  tmpView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!mTag){
            // Order of precedence: a stored page wins unless a payment is pending; a pending
            // payment waits for LauchTag; otherwise the home page loads unless mOnBackTag is set.
            if(mPrevUrl != null && mWV != null && mWXOrderId == null){
                // The SSID in the stored URL is refreshed, and the result is written back.
                mPrevUrl = MyGlobal.BuildUrlWithSSID(mPrevUrl);
                mWV.LoadUrl(mPrevUrl);
                return;
            }
            if(mWXOrderId != null){
                if(WXPayEntryActivity.LauchTag){
                    PayEnding();
                }
            }

            else if(!ZMXApplication.mOnBackTag){
                mWV.LoadUrl(String.format(m_url,MyGlobal.getInstance().GetSSID()));
            }
        }
        // Cleared on every start, so the skip applies only once.
        mTag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    public void OpenProductSearchActivity(){
        Intent  intent = new Intent(getContext(),ProductSearchActivity.class);
        startActivityForResult(intent,SEARCH_INPUT_REQUESTCODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == SEARCH_INPUT_REQUESTCODE){
            if(resultCode == Activity.RESULT_OK){
                Intent intent = new Intent(getContext(), ProductSearchResultActivity.class);
                Bundle	mBundle = new Bundle();
                String tmpKeyword = data.getStringExtra("keyword");
                mBundle.putString("keyword",tmpKeyword);
                intent.putExtras(mBundle);
                startActivityForResult(intent,SEARCH_RESULT_REQUESTCODE);
            }
        }
        else if(requestCode == SEARCH_RESULT_REQUESTCODE){
            if(resultCode == Activity.RESULT_OK){
                String  tmpProductID = data.getStringExtra("product_id");
                // An empty id leaves the page unchanged; the extra must be present, because
                // isEmpty is called on it directly.
                if(!tmpProductID.isEmpty()){
                    // mPrevUrl is cleared so that a stale page is not restored later, and mTag
                    // makes the next onStart keep this product page.
                    mPrevUrl = null;
                    mWV.LoadUrl(String.format(m_producturl,tmpProductID));
                    mTag = true;
                }
            }
            else if(resultCode == ProductSearchResultActivity.RESEARCH_RESULTCODE){
                // RESEARCH_RESULTCODE from the results screen reopens keyword input and restarts
                // the two-step search.
                OpenProductSearchActivity();
            }
        }

    }

    public void PayEnding(){
        // Loads the order page for the pending id and then clears it, so later starts restore
        // mPrevUrl or the home page.
        mWV.LoadUrl(String.format(MyGlobal.ORDERURL,mWXOrderId));
        mWXOrderId = null;
    }

    @Override
    public void onDestroy() {
        if(mWV != null){
            mWV.Destory();
        }
        super.onDestroy();
    }
}
