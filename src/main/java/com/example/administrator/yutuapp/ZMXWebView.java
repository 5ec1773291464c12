/*
 * A FrameLayout that inflates a loading panel and an error panel, then adds a WebView beside them
 * the first time a URL is loaded. LoadUrl shows a loading GIF and loads the page with network
 * images blocked. A successful onPageFinished unblocks images and injects AddJS, whose bridge call
 * to clickOnAndroid swaps the loading panel for the page. Load errors switch to the error panel
 * instead. The GifView is released only once three flags are set: loading hidden, gif thread sent
 * -2, and a URL requested. Pages can pass payment parameters to a listener through the Android
 * bridge, but only while the current URL is under the shop's base URL.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

/**
 * WebView的弱封装，
 * 用于解决需要定制Loading页和出错页。
 * 同时配饰JS与Android的交互
 * 现有功能-定制Loading页
 */

public class ZMXWebView extends FrameLayout {
    /**
     * Resource IDs come from the loadingDrawable and brokenDrawable attributes or from
     * SetDrawable; -1 means none was given.
     */
    private int mLoadingDrawableSID = -1;
    private int mBrokenDrawableSID = -1;
    /**
     * Written in onPageStarted and read in PayInAPP, which the bridge runs on a thread other than
     * the UI thread, hence volatile.
     */
    private volatile String mURL = null;
    private ViewGroup mParentVG = null;
    private ViewGroup mLoadingVG = null;
    private ViewGroup mErrorVG = null;
    private WebView mWebView = null;
    private GifView mGifView = null;
    private ImageView mImgView = null;
    public OnPayTriggerListener mPayListener = null;
    /**
     * Created on the constructing thread, so bridge calls posted through it run there, on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 回收工作标志
     * 0号是触发回收，代表loading已经被隐藏。
     * 1号是触发回收，代表gif线程发来了-2消息。
     * 2号是触发回收，代表请求了新URL，可以执行回收了。
     */
    private boolean[] mDestoryTagArr = new boolean[3];

    /**
     * 监听子线程传过来的信息
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:                //-2是gif线程传过来的
                    // Sets the gif's flag; the GifView is freed here only if the other two flags
                    // were already set.
                    mDestoryTagArr[1] = true;
                    CallDestory();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These two flags make ShowLoading, ShowWebView and ShowError act only on a real change of
     * state, so repeated calls do nothing.
     */
    private boolean mShowLoadingTag = false;
    private boolean mShowErrorTag = false;
    /**
     * Defines window.tmpFun, which calls Android.clickOnAndroid. It runs on DOMContentLoaded and
     * again after 2000 ms, because the script is injected after the page finishes and that event
     * may already have fired. A double call is harmless, since ShowWebView acts only once.
     */
    private String AddJS = "var sn = document.createElement(\"script\");" +
            " sn.textContent = \"window.tmpFun = function() {" + " window.Android." +
            "clickOnAndroid(); };" +
            " window.addEventListener('DOMContentLoaded',window.tmpFun, null);" +
            " window.setTimeout(window.tmpFun,2000); \"; " +
            "var h = document.getElementsByTagName(\"head\"); " +
            "h[0].appendChild(sn);";

    private OnPageFinishedListener mListener = null;

    public ZMXWebView(Context context) {
        this(context, null);
    }

    public ZMXWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode (layout preview) no attributes are read and no children are inflated; the
     * TypedArray is recycled even if reading fails.
     */
    public ZMXWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypedArray a = context.
                    obtainStyledAttributes(attrs, R.styleable.ZMXWebView);
            try {
                mLoadingDrawableSID = a.getResourceId(R.styleable.ZMXWebView_loadingDrawable, -1);
                mBrokenDrawableSID = a.getResourceId(R.styleable.ZMXWebView_brokenDrawable, -1);
            } finally {
                a.recycle();
            }
            initView(context);
        }
    }

    public void setOnPayTriggerListener(OnPayTriggerListener listener){
        this.mPayListener = listener;
    }

    /**
     * The inflated layout's root must hold the loading group at child 0 and the error group at
     * child 1; the WebView is appended later as a further child.
     */
    private void initView(Context context) {
        ViewGroup tmpView = (ViewGroup) View.inflate(context,
                R.layout.zmx_webview, this);
        mParentVG = (ViewGroup) tmpView.getChildAt(0);
        mLoadingVG = (ViewGroup) (mParentVG.getChildAt(0));
        mErrorVG = (ViewGroup) (mParentVG.getChildAt(1));
    }

    /**
     *  返回上一页
     */
    public void goBack(){
        // Needs a prior LoadUrl, since mWebView stays null until then and after Destory.
        mWebView.goBack();
    }

    /**
     * 创建WebView，监听返回键，
     * 并配置Cookie、UserAgent与JS接口
     */
    private void InitWebView(){
        // Built once and reused by later LoadUrl calls until Destory nulls it.
        if(mWebView == null){
            mWebView = new WebView(getContext());
            mParentVG.addView(mWebView);

            mWebView.setOnKeyListener(new OnKeyListener() {

                // Consumes Back only on key-down when there is history; otherwise returns false so
                // the host still handles Back.
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean tmpBA = false;
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && mWebView.canGoBack()) {
                        mWebView.goBack();// 返回前一个页面
                        tmpBA = true;
                    }
                    return tmpBA;
                }
            });

            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient());

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().startSync();
            // Session cookies are dropped each time a WebView is created, while persistent cookies
            // are kept and synced.
            CookieManager.getInstance().removeSessionCookie();

            WebSettings settings = mWebView.getSettings();
            String tmpUserAgent = settings.getUserAgentString();
            // Servers receive the default agent string with " iyutuapp" appended.
            tmpUserAgent += " iyutuapp";
            settings.setUserAgentString(tmpUserAgent);

            settings.setJavaScriptEnabled(true);

            JavaScriptInterface myJavaScriptInterface
                    = new JavaScriptInterface();
            // Exposed to page script as window.Android, the name AddJS calls.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "Android");
        }
    }

    /**
     * 只负责起动WebView加载URL，怎么设置由调用者决定
     * @param url  地址
     */
    public void LoadUrl(String url){
        // The WebView must exist before ShowLoading hides it, and flag 2 is set only after
        // ShowLoading, because ShowLoading clears all three flags.
        InitWebView();
        mURL = url;
        ShowLoading();
        // Images stay blocked until onPageFinished sees a load with no error.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.loadUrl(url);
        mDestoryTagArr[2] = true;
        CallDestory();
    }

    public void SetDrawable(int loading,int broken){
        mLoadingDrawableSID = loading;
        mBrokenDrawableSID = broken;
    }

    /**
     * 1、不显示WebView——A、GIFVIEW——VISIBLE。
     * B、ERRORVG——INVISIBLE。
     * 2、启动View——A、实例化一个GifView。
     * B、播放动画。
     */
    public void ShowLoading(){
        if(!mShowLoadingTag){
            //WebView
            mWebView.setVisibility(INVISIBLE);
            //LoadingVG
            //ErrorVG
            mErrorVG.setVisibility(INVISIBLE);
            mLoadingVG.setVisibility(VISIBLE);
            // A fresh GifView is built after CallDestory has nulled the previous one. It is
            // centred in the loading panel and given myHandler to report back.
            if(mGifView == null){
                mGifView = new GifView(getContext().getApplicationContext());
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.
                        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tmpRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                mGifView.setLayoutParams(tmpRLP);
                mLoadingVG.addView(mGifView);
                mGifView.setGifImage(mLoadingDrawableSID, myHandler);
            }
            // Resets every flag so that this load's own hide, gif message and URL request are all
            // needed before the GifView is freed.
            mDestoryTagArr[2] = mDestoryTagArr[1] = mDestoryTagArr[0] = false;
            mShowLoadingTag = true;
        }
    }

    /**
     *  1、重置标志位。使下次进入为有效进入。
     *  2、将WebView显示。
     *  3、隐藏掉LoadingView
     *     Destory（）
     *  4、隐藏掉ErrorView
     */
    public void ShowWebView(){
        if (null!=mWebView) {
            mWebView.setVisibility(VISIBLE);
        }
        // Hiding the loading panel sets flag 0, which may be the last one needed to free the
        // GifView.
        if(mShowLoadingTag){
            mLoadingVG.setVisibility(INVISIBLE);
            mDestoryTagArr[0] = true;
            CallDestory();
            mShowLoadingTag = false;
        }
        if(mShowErrorTag){
            mErrorVG.setVisibility(INVISIBLE);
            mShowErrorTag = false;
        }
    }

    /**
     * 显示出错页。
     * 注意：如果没有设置出错图片，那么不需要显示
     */
    public void ShowError(){
        // With no broken drawable this does nothing, so after an error the blanked WebView that
        // ShowWebView made visible stays on screen.
        if(!mShowErrorTag && mBrokenDrawableSID != -1){
            mWebView.setVisibility(INVISIBLE);
            mLoadingVG.setVisibility(INVISIBLE);
            mErrorVG.setVisibility(VISIBLE);
            mShowErrorTag = true;
        }
    }

    /**
     *  判断是否可以回收资源，如果可以回收，那么回收资源
     */
    private void CallDestory(){
        // Flags arrive in any order, and whichever arrives last frees the GIF. Example: LoadUrl
        // sets 2, the injected script's ShowWebView sets 0, then a -2 message sets 1 and triggers
        // the release.
        if(mDestoryTagArr[0] && mDestoryTagArr[1] &&
                mDestoryTagArr[2]){
            mGifView.Destory();
            mGifView = null;
        }
    }

    /**
     * 显示WebView后销毁它。
     */
    public void Destory(){
        // ShowWebView runs first so the loading panel is hidden and flag 0 is set; the next
        // LoadUrl then builds a new WebView.
        ShowWebView();
        if(mWebView != null){
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * Kept false after an error, so onPageFinished skips unblocking images, injecting AddJS
         * and calling the listener.
         */
        private boolean webviewSuccess = true;

        /**
         * 每个新页面开始时清除上一页的出错标志，并记下当前页面的URL。
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webviewSuccess = true;
            mURL = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webviewSuccess) {
                mWebView.getSettings().setBlockNetworkImage(false);
                mWebView.loadUrl("javascript:" + AddJS);
                if (mListener != null) {
                    mListener.onPageFinished(view, url);
                }
            }
        }

        /**
         * 当网页加载有错误时，回调这个函数。
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Stops and blanks the failed page. ShowWebView first hides the loading panel and sets
            // flag 0, then ShowError shows the error panel.
            webviewSuccess = false;
            view.stopLoading();
            view.clearView();

            ShowWebView();
            ShowError();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is rewritten by MyGlobal.BuildUrlWithSSID and loaded in this
            // WebView. Returning true cancels the unmodified load.
            webviewSuccess = true;
            //给URL加上SSID后在当前WebView中打开
            url = MyGlobal.BuildUrlWithSSID(url);
            mWebView.loadUrl(url);
            return true;
        }
    }

    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface OnPayTriggerListener{
        void OnPayTriggerListener(String appid, String partnerid,
                                  String noncestr, String prepayid,
                                  String sign, String timestamp,
                                  String packageValue, String outTradeNo);
    }

    /**
     * 供JS调用的方法，必须使用@JavascriptInterface注解标注
     */
    final class JavaScriptInterface {
        /**
         * Called from page script off the UI thread, so the view change is posted to mHandler.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
                    ZMXWebView.this.ShowWebView();
                }
            });
        }

        /**
         * The trailing "/" in the check means BASEURL + "/pay" is accepted, but a URL that merely
         * starts with the same text, such as BASEURL + ".other.net/", is not. The long timestamp
         * is passed on as a decimal string.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void PayInAPP(String appid, String partnerid, String noncestr,
                             String prepayid, String sign,  long timestamp,
                             String packageValue, String outTradeNo){
            //只接受本店页面发起的支付
            if(mURL != null && mURL.startsWith(MyGlobal.BASEURL + "/")){
                mPayListener.OnPayTriggerListener(appid, partnerid, noncestr, prepayid,
                        sign, "" + timestamp, packageValue, outTradeNo);
            }
        }
    }

    /**
     * 设置页面完成加载后的回调
     */
    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.mListener = listener;
    }

}
