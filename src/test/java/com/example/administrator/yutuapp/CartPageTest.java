/*
 * Drives the cart tab of MainActivity against the test shop. It checks which URL the cart's web
 * view loads with and without a session, and how the top bar follows the host of a finished page.
 * It also checks that a payment round trip ends back on the cart, and that BuildProductView
 * renders one row per product. OpenCart sets up the activity, clicks the cart tab and idles the
 * main looper, so each test starts from a shown cart fragment. Login from the base class has to
 * run before OpenCart for the session to appear in the URL.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class CartPageTest extends ShopTestBase {

    /**
     * Built and set up fresh on each call, so state set before the call, such as Login, is what
     * the fragment sees when it first loads.
     */
    private static ActivityController<MainActivity> OpenCart() {
        ActivityController<MainActivity> tmpC = Robolectric.buildActivity(MainActivity.class).setup();
        tmpC.get().findViewById(R.id.Tab_GouWuChe_RB).performClick();
        // The idle lets work that the tab click posted to the main looper run before the cart's
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return tmpC;
    }

    @Test
    public void LoggedInCartLoadsWithTheSessionAndShowsTheTopBarOnPayHostsOnly() {
        Login();
        MainActivity tmpA = OpenCart().get();
        View tmpZWV = tmpA.findViewById(R.id.GWC_WebView);
        // s1 is the session id Login stores; the cart adds it as the ssid query parameter.
        String tmpCartUrl = MyGlobal.BASEURL + "/wap/cart.html?ssid=s1";
        assertEquals(tmpCartUrl, LastUrl(tmpZWV));
        assertEquals(View.INVISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());

        WebView tmpWV = WebViewOf(tmpZWV);
        WebViewClient tmpClient = shadowOf(tmpWV).getWebViewClient();
        // Calling the client directly stands for a finished load: a payment host's page makes the
        // top bar VISIBLE, and the shop's own cart page then hides it with GONE.
        tmpClient.onPageFinished(tmpWV, "https://mclient.alipay.com/pay.htm");
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.GWC_Top_FL).getVisibility());
        tmpClient.onPageFinished(tmpWV, MyGlobal.BASEURL + "/wap/cart.html");
        assertEquals(View.GONE, tmpA.findViewById(R.id.GWC_Top_FL).getVisibility());

        // Back-home reloads the cart with the session, so the last URL is the cart URL again.
        tmpA.findViewById(R.id.Back_Home_Btn).performClick();
        assertEquals(tmpCartUrl, LastUrl(tmpZWV));
    }

    @Test
    public void LoggedOutCartShowsTheLoginOverlay() {
        MainActivity tmpA = OpenCart().get();
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());
        // Logged out, the session id is empty, so the URL ends in a bare ssid= rather than
        // dropping the parameter.
        assertEquals(MyGlobal.BASEURL + "/wap/cart.html?ssid=", LastUrl(tmpA.findViewById(R.id.GWC_WebView)));
    }

    @Test
    public void PayFromCartLoadsTheOrderPageOnTheNextStart() {
        Login();
        ActivityController<MainActivity> tmpC = OpenCart();
        PayFromPageAndReturn(tmpC, R.id.GWC_WebView);
        // The order page is shown only on the restart inside PayFromPageAndReturn; this second
        // restart goes back to the cart URL with the session.
        tmpC.pause().stop().restart().resume();
        assertEquals(MyGlobal.BASEURL + "/wap/cart.html?ssid=s1", LastUrl(tmpC.get().findViewById(R.id.GWC_WebView)));
    }

    @Test
    public void BuildProductViewAddsARowPerProduct() throws Exception {
        MainActivity tmpA = OpenCart().get();
        // The fragment is found in the main content container, where the cart tab put it.
        FragmentGouWuChe tmpF = (FragmentGouWuChe) tmpA.getSupportFragmentManager().findFragmentById(R.id.Main_Content_FL);
        // Prices are shown with two decimals (29.9 becomes ￥29.90, 19 becomes ￥19.00), and a store
        // of 8 gives the in-stock label while 0 gives the out-of-stock one.
        tmpF.BuildProductView(new JSONArray("[{\"product_id\":\"101\",\"name\":\"苹果手机壳\",\"g_price\":\"29.9\",\"small_pic\":\"\","
                + "\"buy_count\":\"120\",\"comments_count\":\"35\",\"store\":\"8\"},"
                + "{\"product_id\":\"102\",\"name\":\"苹果数据线\",\"g_price\":\"19\",\"small_pic\":\"\","
                + "\"buy_count\":\"60\",\"comments_count\":\"12\",\"store\":\"0\"}]"));
        LinearLayout tmpRows = tmpA.findViewById(R.id.PSR_ProductLST_LL);
        assertEquals(2, tmpRows.getChildCount());
        // Each row is tagged with its product_id string, so the second row carries 102.
        assertEquals("102", tmpRows.getChildAt(1).getTag());
        assertEquals(List.of("苹果手机壳", "￥29.90", "120人购买", "35人评论", "有货"), Texts(tmpRows.getChildAt(0)));
        assertEquals(List.of("苹果数据线", "￥19.00", "60人购买", "12人评论", "没货"), Texts(tmpRows.getChildAt(1)));
    }

    /**
     * Reads only direct TextView children, in child order; text nested deeper in the row is not
     * collected.
     */
    private static List<String> Texts(View Row) {
        List<String> tmpTexts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) Row).getChildCount(); i++) {
            View tmpV = ((ViewGroup) Row).getChildAt(i);
            if (tmpV instanceof TextView) {
                tmpTexts.add(((TextView) tmpV).getText().toString());
            }
        }
        return tmpTexts;
    }
}
