/*
 * Covers logging in through LoginActivity, the automatic login that runs when the application is
 * created with a saved account, and the sign-up page. AutoLoginHelper is a shared singleton whose
 * IsWaitting reports an automatic login in flight. Screens such as the cart wait on it behind a
 * loading dialog before loading. The tests call Application.onCreate again to act as a fresh
 * start, and use WaitFor because each login is a request to the test shop.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import java.net.ServerSocket;
import java.net.Socket;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestBase {

    /**
     * Fills both fields and clicks login; for requests that reach the shop, the toast or the
     * finish arrives only later.
     */
    private static void TryLogin(LoginActivity Activity, String UserName, String Password) {
        ((EditText) Activity.findViewById(R.id.Login_UserName_ET)).setText(UserName);
        ((EditText) Activity.findViewById(R.id.Login_Password_ET)).setText(Password);
        Activity.findViewById(R.id.Login_Login_Btn).performClick();
    }

    @Test
    public void LoginChecksThePairAndKeepsTheSessionForTheNextStart() throws Exception {
        MainActivity tmpMain = Robolectric.setupActivity(MainActivity.class);
        tmpMain.findViewById(R.id.WD_Login_Btn).performClick();
        LoginActivity tmpA = Robolectric.buildActivity(LoginActivity.class, shadowOf(tmpMain).getNextStartedActivity()).setup().get();

        // An empty password is rejected before any request, so the toast is there at once with no
        // wait.
        TryLogin(tmpA, "test", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        TryLogin(tmpA, "test", "wrong");
        WaitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tmpA.isFinishing());

        TryLogin(tmpA, "test", "123456");
        WaitFor(tmpA::isFinishing);
        // The right pair stores member 1 and a 32-character session id in MyGlobal.
        assertEquals(1, MyGlobal.getInstance().GetMemberID());
        String tmpSSID = MyGlobal.getInstance().GetSSID();
        assertEquals(32, tmpSSID.length());

        // The next start logs in with the saved account by itself.
        MyGlobal.getInstance().SetSSID("");
        RuntimeEnvironment.getApplication().onCreate();
        // onCreate starts the automatic login, so it is already waiting when onCreate returns.
        assertTrue(AutoLoginHelper.getInstance().IsWaitting());
        WaitFor(() -> !AutoLoginHelper.getInstance().IsWaitting());
        assertFalse(MyGlobal.getInstance().GetSSID().isEmpty() || MyGlobal.getInstance().GetSSID().equals(tmpSSID));
    }

    @Test
    public void CartWaitsForTheAutoLoginThenLoads() throws Exception {
        AutoLoginHelper.getInstance().SaveAccount(RuntimeEnvironment.getApplication(), "test", "123456");
        // The shop is stopped to free port 8080 for a plain socket that answers only when the test
        // chooses to.
        mShop.stop();
        // A shop that holds its answer until the cart has been looked at.
        try (ServerSocket tmpHeldShop = new ServerSocket(8080)) {
            RuntimeEnvironment.getApplication().onCreate();
            MainActivity tmpA = Robolectric.setupActivity(MainActivity.class);
            tmpA.findViewById(R.id.Tab_GouWuChe_RB).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // While the automatic login is held, the cart shows a loading dialog and keeps the
            // login overlay visible.
            Dialog tmpLoading = ShadowDialog.getLatestDialog();
            assertTrue(tmpLoading.isShowing());
            assertEquals(View.VISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());

            try (Socket tmpS = tmpHeldShop.accept()) {
                // A minimal login answer: code 0 with session held1 and member 1.
                String tmpBody = "{\"code\":0,\"msg\":\"\",\"data\":{\"ssid\":\"held1\",\"member_id\":1}}";
                // Content-Length uses the string length, which equals the byte count only because
                // the body is ASCII.
                tmpS.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + tmpBody.length() + "\r\nConnection: close\r\n\r\n" + tmpBody).getBytes("UTF-8"));
                // Once the app has read this answer, the wait ends and the cart loads with held1.
                WaitFor(() -> !AutoLoginHelper.getInstance().IsWaitting());
            }
            assertFalse(tmpLoading.isShowing());
            assertEquals(View.INVISIBLE, tmpA.findViewById(R.id.Login_Part).getVisibility());
            assertEquals(MyGlobal.BASEURL + "/wap/cart.html?ssid=held1", LastUrl(tmpA.findViewById(R.id.GWC_WebView)));
        } finally {
            // Restarts the shared shop so later tests in the class find it running.
            StartShop();
        }
    }

    @Test
    public void FailedAutoLoginStillEndsTheWait() throws Exception {
        // The saved password does not match the shop's, so the automatic login fails.
        AutoLoginHelper.getInstance().SaveAccount(RuntimeEnvironment.getApplication(), "test", "changed");
        RuntimeEnvironment.getApplication().onCreate();
        boolean[] tmpCalled = new boolean[1];
        AutoLoginHelper tmpALH = AutoLoginHelper.getInstance();
        // The handler is set after the login has started; it is not called until the looper runs,
        // and it is still called when the request fails.
        tmpALH.SetCompleteHandler(tmpALH.new CompleteHandler() {
            @Override
            public void onComplete() {
                tmpCalled[0] = true;
            }
        });
        assertFalse(tmpCalled[0]);
        WaitFor(() -> tmpCalled[0]);
        // A failed automatic login leaves the app logged out.
        assertFalse(MyGlobal.getInstance().HasLogined());
    }

    @Test
    public void RegisterShowsTheSignUpPage() {
        MainActivity tmpMain = Robolectric.setupActivity(MainActivity.class);
        tmpMain.findViewById(R.id.WD_Regist_Btn).performClick();
        RegisterActivity tmpA = Robolectric.buildActivity(RegisterActivity.class, shadowOf(tmpMain).getNextStartedActivity()).setup().get();
        // Registration is the shop's sign-up page shown in a web view.
        assertEquals(MyGlobal.BASEURL + "/index.php/wap/passport-signup.html", LastUrl(tmpA.findViewById(R.id.My_WebView)));
        tmpA.findViewById(R.id.Global_Back_Btn).performClick();
        assertTrue(tmpA.isFinishing());
    }
}
