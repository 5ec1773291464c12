/*
 * Exercises the home tab's web view and the product search flow. The first two tests feed
 * page-finished events straight into the web view's client to check bar heights, button visibility
 * and the login overlay. They also check which page is restored after a restart and after a
 * payment round trip. The search tests walk the keyword screen, the result screen and back again,
 * handing each activity's result to MainActivity through ShadowActivity.receiveResult, since
 * Robolectric does not pass results between activities by itself. Search answers come from the
 * test shop, so WaitFor runs until rows or toasts appear.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends ShopTestBase {

    @Test
    public void PageFinishedSetsBarsOpensLoginAndRemembersThePage() {
        Login();
        ActivityController<MainActivity> tmpC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tmpA = tmpC.get();
        View tmpZWV = tmpA.findViewById(R.id.ZMXWV);
        WebView tmpWV = WebViewOf(tmpZWV);
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/?ssid=s1", LastUrl(tmpZWV));
        WebViewClient tmpClient = shadowOf(tmpWV).getWebViewClient();
        // px44 is the normal height of the tab menu and top bar; a page that hides a bar sets its
        // height to 0 rather than changing its visibility.
        int tmpPx44 = tmpA.getResources().getDimensionPixelOffset(R.dimen.px44);
        View tmpTabMenu = tmpA.findViewById(R.id.tab_menu);
        View tmpTop = tmpA.findViewById(R.id.SY_Top_FL);

        tmpClient.onPageFinished(tmpWV, MyGlobal.BASEURL + "/index.php/wap/");
        assertEquals(tmpPx44, tmpTabMenu.getLayoutParams().height);
        assertEquals(tmpPx44, tmpTop.getLayoutParams().height);
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.SY_Search_Btn).getVisibility());

        // A payment host's page shows the back-home button, hides search with INVISIBLE and
        // collapses the tab menu to height 0.
        tmpClient.onPageFinished(tmpWV, "https://m.alipay.com/cashier");
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Back_Home_Btn).getVisibility());
        assertEquals(View.INVISIBLE, tmpA.findViewById(R.id.SY_Search_Btn).getVisibility());
        assertEquals(0, tmpTabMenu.getLayoutParams().height);

        // A product page collapses the top bar, while the tab menu keeps whatever height the
        // previous page left.
        tmpClient.onPageFinished(tmpWV, MyGlobal.BASEURL + "/index.php/wap/product-7.html");
        assertEquals(0, tmpTop.getLayoutParams().height);
        // Finishing on the shop's login page makes the login overlay visible.
        tmpClient.onPageFinished(tmpWV, MyGlobal.BASEURL + "/index.php/wap/passport-login.html");
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());

        // The restart reloads product-7, the last page finished before the login page, with the
        // session, so the login page itself is not remembered.
        tmpC.pause().stop().restart().resume();
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/product-7.html?ssid=s1", LastUrl(tmpZWV));
    }

    @Test
    public void PayFromHomeLoadsTheOrderPageOnTheNextStart() {
        ActivityController<MainActivity> tmpC = Robolectric.buildActivity(MainActivity.class).setup();
        PayFromPageAndReturn(tmpC, R.id.ZMXWV);
        // Once shown, the order is no longer pending: the start after it restores the last page.
        WebView tmpWV = WebViewOf(tmpC.get().findViewById(R.id.ZMXWV));
        shadowOf(tmpWV).getWebViewClient().onPageFinished(tmpWV, MyGlobal.BASEURL + "/index.php/wap/product-7.html");
        tmpC.pause().stop().restart().resume();
        // Logged out, the restored page carries an empty ssid.
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/product-7.html?ssid=", shadowOf(tmpWV).getLastLoadedUrl());
    }

    @Test
    public void SearchFindsProductsAndLoadsTheChosenOne() throws Exception {
        MainActivity tmpA = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity tmpSA = shadowOf(tmpA);
        tmpA.findViewById(R.id.SY_Search_Btn).performClick();
        // The shadow records the started intent instead of launching the keyword screen, so the
        // test builds that screen itself.
        Intent tmpInputIntent = tmpSA.getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), tmpInputIntent.getComponent().getClassName());

        ProductSearchActivity tmpInput = Robolectric.buildActivity(ProductSearchActivity.class, tmpInputIntent).setup().get();
        // With no keyword the screen shows a prompt toast and stays open.
        tmpInput.findViewById(R.id.PS_Search_Btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(tmpInput.isFinishing());
        ((EditText) tmpInput.findViewById(R.id.PS_Keyword_ET)).setText("苹果");
        tmpInput.findViewById(R.id.PS_Search_Btn).performClick();
        assertTrue(tmpInput.isFinishing());
        // Passing the keyword screen's result back makes MainActivity start the result screen,
        // which the next line reads as a started intent.
        tmpSA.receiveResult(tmpInputIntent, shadowOf(tmpInput).getResultCode(), shadowOf(tmpInput).getResultIntent());

        // The result screen's keyword button goes back to the keyword screen.
        tmpSA.receiveResult(tmpSA.getNextStartedActivity(), ProductSearchResultActivity.RESEARCH_RESULTCODE, null);
        tmpInputIntent = tmpSA.getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), tmpInputIntent.getComponent().getClassName());
        // The earlier keyword result is reused, so the result screen is started again with the
        // same keyword.
        tmpSA.receiveResult(tmpInputIntent, Activity.RESULT_OK, shadowOf(tmpInput).getResultIntent());

        Intent tmpResultIntent = tmpSA.getNextStartedActivity();
        assertEquals("苹果", tmpResultIntent.getStringExtra("keyword"));
        ProductSearchResultActivity tmpResult = Robolectric.buildActivity(ProductSearchResultActivity.class, tmpResultIntent).setup().get();
        LinearLayout tmpRows = tmpResult.findViewById(R.id.PSR_ProductLST_LL);
        // Rows are filled when the shop answers; this keyword matches two products.
        WaitFor(() -> tmpRows.getChildCount() == 2);
        tmpRows.getChildAt(0).performClick();
        // Tapping a row finishes the result screen with RESULT_OK and a result intent that
        // MainActivity uses to pick the product.
        assertEquals(Activity.RESULT_OK, shadowOf(tmpResult).getResultCode());
        tmpSA.receiveResult(tmpResultIntent, Activity.RESULT_OK, shadowOf(tmpResult).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The first row is product 101, whose page the home web view loads.
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/product-101.html", LastUrl(tmpA.findViewById(R.id.ZMXWV)));
    }

    @Test
    public void SearchWithNoMatchSaysSo() throws Exception {
        // The result screen can be started directly with a keyword extra; this keyword matches
        // nothing in the shop data.
        Intent tmpIntent = new Intent().putExtra("keyword", "手表");
        ProductSearchResultActivity tmpResult = Robolectric.buildActivity(ProductSearchResultActivity.class, tmpIntent).setup().get();
        WaitFor(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) tmpResult.findViewById(R.id.PSR_ProductLST_LL)).getChildCount());
        // The keyword button finishes with RESEARCH_RESULTCODE, which MainActivity answers by
        // opening the keyword screen again.
        tmpResult.findViewById(R.id.PSR_Keyword_Btn).performClick();
        assertEquals(ProductSearchResultActivity.RESEARCH_RESULTCODE, shadowOf(tmpResult).getResultCode());
    }
}
