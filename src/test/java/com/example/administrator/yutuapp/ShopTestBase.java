package com.example.administrator.yutuapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.yutuapp.wxapi.WXPayEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/**
 * Runs the shop stand-in of stubs/ on 8080 (MyGlobal.BASEURL) and starts each test logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    private static ShopServer mShop;

    @BeforeClass
    public static void StartShop() throws Exception {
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
        for (Class<?> tmpC : new Class<?>[]{FragmentShouYe.class, FragmentGouWuChe.class, MyFavoriteDetailActivity.class, ContinuePayH5Activity.class}) {
            java.lang.reflect.Field tmpF = tmpC.getDeclaredField("mWXOrderId");
            tmpF.setAccessible(true);
            tmpF.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (a request to the shop answers). */
    public static void WaitFor(BooleanSupplier Condition) throws InterruptedException {
        long tmpEnd = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > tmpEnd) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void Login() throws InterruptedException {
        MyGlobal.getInstance().SetSSID("s1");
        MyGlobal.getInstance().SetMemberID(1);
    }
}
