/*
 * Tests the order list of MyOrderActivity against the test shop. Open logs in as the given member
 * and waits until the loading layer is GONE, which marks the end of a request; SelectTab switches
 * tabs by tag and waits the same way. Each card is tagged with its Base_Order, so Statuses reads
 * the pay statuses from the tags. The tests check filtering per tab, newest-first order, no
 * duplicate cards when a tab is revisited, the empty and error layers, and reopening an order for
 * payment.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorreria.Base_Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivityTest extends ShopTestBase {

    private static MyOrderActivity Open(int MemberID) throws InterruptedException {
        MyGlobal.getInstance().SetSSID("s1");
        MyGlobal.getInstance().SetMemberID(MemberID);
        MyOrderActivity tmpA = Robolectric.setupActivity(MyOrderActivity.class);
        WaitLoaded(tmpA);
        return tmpA;
    }

    private static void WaitLoaded(MyOrderActivity Activity) throws InterruptedException {
        // GONE marks both success and failure, so callers check the content, empty or error layer
        // afterwards.
        WaitFor(() -> Activity.findViewById(R.id.Loadding_FL).getVisibility() == View.GONE);
    }

    /** The pay_status of each card, top to bottom. */
    private static List<Integer> Statuses(MyOrderActivity Activity, int ContentID) {
        ViewGroup tmpContent = Activity.findViewById(ContentID);
        List<Integer> tmpStatuses = new ArrayList<>();
        for (int i = 0; i < tmpContent.getChildCount(); i++) {
            // Every child of the content view must carry a Base_Order tag, or the cast fails.
            tmpStatuses.add(((Base_Order) tmpContent.getChildAt(i).getTag()).Status);
        }
        return tmpStatuses;
    }

    private static void SelectTab(MyOrderActivity Activity, String Tag) throws InterruptedException {
        ((TabHost) Activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(Tag);
        WaitLoaded(Activity);
    }

    @Test
    public void TabsListTheMembersOrdersNewestFirstAndOnce() throws Exception {
        MyOrderActivity tmpA = Open(1);
        // The closed tab lists all five of member 1's orders, with statuses 4 down to 0 newest
        // first.
        assertEquals(List.of(4, 3, 2, 1, 0), Statuses(tmpA, R.id.WD_Closed_Content));
        // A card's first child is the product line; its second is a footer whose children hold the
        // order number, the date and, at index 4, the price.
        ViewGroup tmpCard = (ViewGroup) ((ViewGroup) tmpA.findViewById(R.id.WD_Closed_Content)).getChildAt(0);
        ViewGroup tmpFooter = (ViewGroup) tmpCard.getChildAt(1);
        assertEquals("苹果数据线 x1", ((TextView) tmpCard.getChildAt(0)).getText().toString());
        assertEquals("订单号：20160505001", ((TextView) tmpFooter.getChildAt(0)).getText().toString());
        // Only the start of the date is fixed.
        assertTrue(((TextView) tmpFooter.getChildAt(1)).getText().toString().startsWith("下单日期：2016-05-0"));
        assertEquals("￥19.00", ((TextView) tmpFooter.getChildAt(4)).getText().toString());

        SelectTab(tmpA, "tab1");
        // tab1 keeps statuses 4, 2 and 1, tab2 keeps 3 and 0, and tab3 has none, so the empty
        // layer shows.
        assertEquals(List.of(4, 2, 1), Statuses(tmpA, R.id.WD_HasPayed_Content));
        SelectTab(tmpA, "tab2");
        assertEquals(List.of(3, 0), Statuses(tmpA, R.id.WD_Waiting_Content));
        SelectTab(tmpA, "tab3");
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Empty_FL).getVisibility());
        // Revisiting tab1 and then tab4 must not add cards a second time, and tab4 hides the empty
        // layer again.
        SelectTab(tmpA, "tab1");
        SelectTab(tmpA, "tab4");
        assertEquals(List.of(4, 2, 1), Statuses(tmpA, R.id.WD_HasPayed_Content));
        assertEquals(List.of(4, 3, 2, 1, 0), Statuses(tmpA, R.id.WD_Closed_Content));
        assertEquals(View.GONE, tmpA.findViewById(R.id.Empty_FL).getVisibility());

        // Tapping a card starts ContinuePayH5Activity, which loads the order page for its number.
        tmpCard.performClick();
        Intent tmpIntent = shadowOf(tmpA).getNextStartedActivity();
        ActivityController<ContinuePayH5Activity> tmpC = Robolectric.buildActivity(ContinuePayH5Activity.class, tmpIntent).setup();
        View tmpZWV = tmpC.get().findViewById(R.id.My_WebView);
        assertEquals(String.format(MyGlobal.ORDERURL, "20160505001") + "?ssid=s1", LastUrl(tmpZWV));
        PayFromPageAndReturn(tmpC, R.id.My_WebView);
        // A second activity from the same intent loads the same order URL with the session as
        // before.
        tmpZWV = Robolectric.buildActivity(ContinuePayH5Activity.class, tmpIntent).setup().get().findViewById(R.id.My_WebView);
        assertEquals(String.format(MyGlobal.ORDERURL, "20160505001") + "?ssid=s1", LastUrl(tmpZWV));
    }

    @Test
    public void MemberWithoutOrdersSeesTheEmptyLayer() throws Exception {
        // Member 2 has no orders in the shop data.
        MyOrderActivity tmpA = Open(2);
        assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Empty_FL).getVisibility());
        assertEquals(0, Statuses(tmpA, R.id.WD_Closed_Content).size());
    }

    @Test
    public void UnreachableShopShowsTheErrorLayerAndAToast() throws Exception {
        // With the shop stopped the request is refused, and the exception message reaches the
        // toast.
        mShop.stop();
        try {
            MyOrderActivity tmpA = Robolectric.setupActivity(MyOrderActivity.class);
            WaitFor(() -> tmpA.findViewById(R.id.Error_FL).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tmpA.findViewById(R.id.Loadding_FL).getVisibility());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        } finally {
            StartShop();
        }
    }
}
