/*
 * Robolectric tests of the start screen, built on ShopTestBase. The first test checks that the
 * application is a ZMXApplication and that the tab bar has three children. It then checks that
 * moving between the home and cart tabs replaces the fragment in Main_Content_FL, with each page
 * bringing its own web view. The second test taps the exit button and checks that a dialog with
 * the str_ensureclose title is showing. After the positive button is clicked and the looper runs,
 * the dialog must no longer be showing.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppStartTest extends ShopTestBase {

    @Test
    public void StartShowsHomeAndCartTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZMXApplication);
        MainActivity tmpA = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tmpTabMenu = tmpA.findViewById(R.id.tab_menu);
        assertEquals(3, tmpTabMenu.getChildCount());
        Fragment tmpF = tmpA.getSupportFragmentManager().findFragmentById(R.id.Main_Content_FL);
        assertTrue(tmpF instanceof FragmentShouYe);
        assertNotNull(tmpA.findViewById(R.id.ZMXWV));

        tmpA.findViewById(R.id.Tab_GouWuChe_RB).performClick();
        // Fragment commits are posted, so the main looper must run before the new fragment can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tmpA.getSupportFragmentManager().findFragmentById(R.id.Main_Content_FL) instanceof FragmentGouWuChe);
        assertNotNull(tmpA.findViewById(R.id.GWC_WebView));
        // A null result shows that replace removed the home page's views instead of only hiding
        // them.
        assertNull(tmpA.findViewById(R.id.ZMXWV));

        tmpA.findViewById(R.id.Tab_ShouYe_RB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tmpA.findViewById(R.id.ZMXWV));
    }

    @Test
    public void ExitButtonAsksAndCancelDismisses() {
        MainActivity tmpA = Robolectric.setupActivity(MainActivity.class);
        tmpA.findViewById(R.id.Global_Exit_Btn).performClick();
        AlertDialog tmpD = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tmpD.isShowing());
        assertEquals(tmpA.getString(R.string.str_ensureclose), shadowOf(tmpD).getTitle().toString());
        tmpD.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tmpD.isShowing());
    }
}
