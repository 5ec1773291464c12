/*
 * Follows the My tab from logged out to logged in. The login overlay hides the page's content
 * until a session exists, and after a resume the order, message and favorite buttons each start
 * their screen. Tap clicks a view and returns the intent the activity then tried to start. The
 * favorites screen runs against the test shop for member 1, who has two favorites, and member 2,
 * who has none.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyPageTest extends ShopTestBase {

    private static Intent Tap(Activity Activity, int ID) {
        Activity.findViewById(ID).performClick();
        return shadowOf(Activity).getNextStartedActivity();
    }

    @Test
    public void MyPageOpensOrdersFavoritesAndMessagesOnceLoggedIn() throws Exception {
        ActivityController<MainActivity> tmpC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tmpA = tmpC.get();
        tmpA.findViewById(R.id.Tab_WoDe_RB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());
        View tmpContent = (View) tmpA.findViewById(R.id.WD_MyOrder_Btn).getParent();
        assertEquals(View.INVISIBLE, tmpContent.getVisibility());

        Login();
        // Login changes only MyGlobal; the page reads it again on resume, so the pause and resume
        // are needed to show the content.
        tmpC.pause().resume();
        assertEquals(View.INVISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());
        assertEquals(View.VISIBLE, tmpContent.getVisibility());
        assertEquals(MyOrderActivity.class.getName(), Tap(tmpA, R.id.WD_MyOrder_Btn).getComponent().getClassName());
        assertEquals(MyMessageActivity.class.getName(), Tap(tmpA, R.id.WD_MyMessage_Btn).getComponent().getClassName());

        MyFavoriteActivity tmpF = Robolectric.buildActivity(MyFavoriteActivity.class, Tap(tmpA, R.id.WD_MyFavorite_Btn)).setup().get();
        ViewGroup tmpRows = tmpF.findViewById(R.id.WD_MyFavorite_LL);
        WaitFor(() -> tmpRows.getChildCount() == 2);
        // Each row is a single TextView joining name, price and stock label with two spaces.
        assertEquals("苹果手机壳  ￥29.90  有货", ((TextView) tmpRows.getChildAt(0)).getText().toString());
        assertEquals("苹果数据线  ￥19.00  没货", ((TextView) tmpRows.getChildAt(1)).getText().toString());
        // Tapping the second favorite opens its product page, 102, with the session.
        tmpRows.getChildAt(1).performClick();
        MyFavoriteDetailActivity tmpD = Robolectric.buildActivity(MyFavoriteDetailActivity.class,
                shadowOf(tmpF).getNextStartedActivity()).setup().get();
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/product-102.html?ssid=s1", LastUrl(tmpD.findViewById(R.id.My_WebView)));

        MyGlobal.getInstance().SetMemberID(2);
        // A member without favorites gets a toast and no rows.
        Robolectric.setupActivity(MyFavoriteActivity.class);
        WaitFor(() -> "还没有收藏的商品".equals(ShadowToast.getTextOfLatestToast()));
    }
}
