/*
 * Tests ZMXWebView through MyFavoriteDetailActivity, which OpenFavorite starts for product 42. The
 * web view's client and JavaScript interface are called directly to check the loading and error
 * layers and network image blocking. They also check that payment is accepted only from shop
 * pages, that followed links get the session id, and how the back key is handled. The layers
 * container is the ZMXWebView's first child, with the loading layer at index 0 and the error layer
 * at index 1.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorreria.WD_MyFavorite_VM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ZMXWebViewTest extends ShopTestBase {

    private static ActivityController<MyFavoriteDetailActivity> OpenFavorite() {
        WD_MyFavorite_VM tmpVM = new WD_MyFavorite_VM();
        tmpVM.ProductID = 42;
        // The view model travels in the VM extra, and its ProductID picks the product page.
        return Robolectric.buildActivity(MyFavoriteDetailActivity.class, new Intent().putExtra("VM", tmpVM)).setup();
    }

    @Test
    public void FavoriteLoadsTheProductWithLoadingAndErrorLayers() {
        Login();
        MyFavoriteDetailActivity tmpA = OpenFavorite().get();
        ViewGroup tmpZWV = tmpA.findViewById(R.id.My_WebView);
        ViewGroup tmpLayers = (ViewGroup) tmpZWV.getChildAt(0);
        WebView tmpWV = WebViewOf(tmpZWV);
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/product-42.html?ssid=s1", LastUrl(tmpZWV));
        // Until the page reports in, the loading layer covers a WebView that is still INVISIBLE.
        assertEquals(View.VISIBLE, tmpLayers.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, tmpWV.getVisibility());

        ((ZMXWebView.JavaScriptInterface) shadowOf(tmpWV).getJavascriptInterface("Android")).clickOnAndroid();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, tmpLayers.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tmpWV.getVisibility());

        WebViewClient tmpClient = shadowOf(tmpWV).getWebViewClient();
        // An error, here -2 for the shop's base URL, shows the error layer and hides the WebView
        // again.
        tmpClient.onReceivedError(tmpWV, -2, "unreachable", MyGlobal.BASEURL);
        assertEquals(View.VISIBLE, tmpLayers.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, tmpWV.getVisibility());
        // The next page loads as usual after a failed one.
        ((ZMXWebView) tmpZWV).LoadUrl(MyGlobal.BASEURL + "/d.html");
        tmpClient.onPageStarted(tmpWV, MyGlobal.BASEURL + "/d.html", null);
        tmpClient.onPageFinished(tmpWV, MyGlobal.BASEURL + "/d.html");
        // A finished page leaves network images unblocked.
        assertFalse(tmpWV.getSettings().getBlockNetworkImage());

        // A page outside the shop gets no payment.
        tmpClient.onPageStarted(tmpWV, "https://other.test/pay.html", null);
        ShadowLog.clear();
        ((ZMXWebView.JavaScriptInterface) shadowOf(tmpWV).getJavascriptInterface("Android")).PayInAPP("a", "m", "n", "p", "s", 1L, "k", "o");
        // No WXAPI entry means no payment request was sent, because the page that started is
        // outside the shop.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());

        // A followed link gets the session id, replacing any it had.
        assertTrue(tmpClient.shouldOverrideUrlLoading(tmpWV, MyGlobal.BASEURL + "/a.html?x=1"));
        assertEquals(MyGlobal.BASEURL + "/a.html?x=1&ssid=s1", LastUrl(tmpZWV));
        // An old ssid is replaced where it stands, so it stays before x.
        tmpClient.shouldOverrideUrlLoading(tmpWV, MyGlobal.BASEURL + "/b.html?ssid=old&x=2");
        assertEquals(MyGlobal.BASEURL + "/b.html?ssid=s1&x=2", LastUrl(tmpZWV));
        tmpClient.shouldOverrideUrlLoading(tmpWV, MyGlobal.BASEURL + "/c.html#top");
        // ssid is put before the fragment, so #top stays at the end.
        assertEquals(MyGlobal.BASEURL + "/c.html?ssid=s1#top", LastUrl(tmpZWV));

        shadowOf(tmpWV).setCanGoBack(true);
        // The back key reaches the WebView's key listener (the host's WebView takes no key events).
        View.OnKeyListener tmpKL = ReflectionHelpers.getField(ReflectionHelpers.getField(tmpWV, "mListenerInfo"), "mOnKeyListener");
        assertTrue(tmpKL.onKey(tmpWV, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // With history to go back to, the back key goes back once and is consumed.
        assertEquals(1, shadowOf(tmpWV).getGoBackInvocations());

        tmpA.findViewById(R.id.Global_Back_Btn).performClick();
        assertTrue(tmpA.isFinishing());
    }

    @Test
    public void PayFromFavoriteLoadsTheOrderPageOnTheNextStart() {
        PayFromPageAndReturn(OpenFavorite(), R.id.My_WebView);
        // The order page was shown on the restart inside PayFromPageAndReturn, so a newly built
        // favorite screen loads the product again, with an empty ssid since no one is logged in.
        assertEquals(String.format(MyGlobal.PRODUCTURL, 42) + "?ssid=", LastUrl(OpenFavorite().get().findViewById(R.id.My_WebView)));
    }
}
