/*
 * Shared base for the app's Robolectric tests. It runs a ShopServer over stubs/shop-data on port
 * 8080 once per class. Before each test it resets login state and pending payments, since
 * MyGlobal, the payment entry flag and the mWXOrderId fields are static and would otherwise carry
 * over between tests. WaitFor idles the main looper until a condition holds, which lets answers
 * from the server reach the UI. The web view helpers reach the WebView inside a ZMXWebView, and
 * PayFromPageAndReturn runs a payment attempt and checks what the next start loads.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/**
 * Runs the shop stand-in of stubs/ on 8080 (MyGlobal.BASEURL) and starts each test logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected static ShopServer mShop;

    @BeforeClass
    public static void StartShop() throws Exception {
        // Tests that stop the shop call this again in a finally to bring it back for the rest of
        // the class.
        mShop = new ShopServer(8080, Paths.get("stubs/shop-data"));
    }

    @AfterClass
    public static void StopShop() {
        mShop.stop();
    }

    @Before
    public void ResetApp() throws Exception {
        MyGlobal.getInstance().SetSSID("");
        MyGlobal.getInstance().SetMemberID(0);
        WXPayEntryActivity.LauchTag = false;
        // Each of these page hosts keeps a static mWXOrderId; clearing it drops an order left
        // pending by an earlier test's payment.
        for (Class<?> tmpC : new Class<?>[]{FragmentShouYe.class, FragmentGouWuChe.class, MyFavoriteDetailActivity.class, ContinuePayH5Activity.class}) {
            java.lang.reflect.Field tmpF = tmpC.getDeclaredField("mWXOrderId");
            tmpF.setAccessible(true);
            tmpF.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (a request to the shop answers). */
    public static void WaitFor(BooleanSupplier Condition) throws InterruptedException {
        // After ten seconds without the condition holding, the test fails.
        long tmpEnd = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks already posted from background threads, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (Condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > tmpEnd) {
                fail("timed out");
            }
            // The sleep gives background requests time to progress between looper passes.
            Thread.sleep(10);
        }
    }

    /**
     * Sets session s1 and member 1 directly, without a request to the shop.
     */
    public static void Login() {
        MyGlobal.getInstance().SetSSID("s1");
        MyGlobal.getInstance().SetMemberID(1);
    }

    /** The WebView that a ZMXWebView creates on its first LoadUrl. */
    public static WebView WebViewOf(Object ZMXWV) {
        // The WebView is the third child of the ZMXWebView's first child; that child holds the
        // loading layer at index 0 and the error layer at index 1.
        return (WebView) ((ViewGroup) ((ViewGroup) ZMXWV).getChildAt(0)).getChildAt(2);
    }

    public static String LastUrl(Object ZMXWV) {
        return shadowOf(WebViewOf(ZMXWV)).getLastLoadedUrl();
    }

    /**
     * The page asks for a WeChat payment of order 20160501001; the stand-in gets the page's values
     * and refuses. WeChat then launches WXPayEntryActivity, and the page host's next start loads
     * the order page.
     */
    public static void PayFromPageAndReturn(ActivityController<?> Controller, int ZMXWVID) {
        View ZMXWV = Controller.get().findViewById(ZMXWVID);
        // Clearing the log makes index 0 below the entries of this payment attempt.
        ShadowLog.clear();
        ((ZMXWebView.JavaScriptInterface) shadowOf(WebViewOf(ZMXWV)).getJavascriptInterface("Android"))
                .PayInAPP("wxapp1", "mch1", "nonce1", "prepay1", "sign1", 1462060800L, "Sign=WXPay", "20160501001");
        // The WXAPI log line records the request, so the check shows that each value the page
        // passed reaches the payment request.
        String tmpSent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(tmpSent, tmpSent.contains("appId=wxapp1 partnerId=mch1 prepayId=prepay1 nonceStr=nonce1 timeStamp=1462060800 packageValue=Sign=WXPay sign=sign1"));
        ShadowLog.LogItem tmpFailed = ShadowLog.getLogsForTag("WXPay").get(0);
        assertEquals(Log.ERROR, tmpFailed.type);
        assertEquals("发送请求失败", tmpFailed.msg);
        // Starting WXPayEntryActivity sets LauchTag, which the page host reads on its next start
        // to load the order page instead of its usual URL.
        Robolectric.setupActivity(WXPayEntryActivity.class);
        assertTrue(WXPayEntryActivity.LauchTag);
        Controller.pause().stop().restart().resume();
        // The order URL is loaded without an ssid parameter.
        assertEquals(String.format(MyGlobal.ORDERURL, "20160501001"), LastUrl(ZMXWV));
    }
}
