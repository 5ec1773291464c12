/*
 * Checks that MyMessageActivity builds its recommend tab from a private file of fields separated
 * by [;], three per message (title, content and date), and opens a detail screen for a tapped row.
 * Rows reads the newest list a tab change appended to a tab container: its last child is a scroll
 * container whose first child holds the rows. Text reads a TextView by id, including the numeric
 * ids given to row parts.
 */
package com.example.administrator.yutuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

public class MyMessageActivityTest extends ShopTestBase {

    /** The rows of the list that a tab change put last into the tab's container. */
    private static ViewGroup Rows(MyMessageActivity Activity, int ContainerID) {
        ViewGroup tmpContainer = Activity.findViewById(ContainerID);
        ViewGroup tmpSV = (ViewGroup) tmpContainer.getChildAt(tmpContainer.getChildCount() - 1);
        return (ViewGroup) tmpSV.getChildAt(0);
    }

    private static String Text(MyMessageActivity Activity, int ID) {
        return ((TextView) Activity.findViewById(ID)).getText().toString();
    }

    @Test
    public void RecommendTabListsTheFilesMessagesAndOpensOne() throws Exception {
        // The file has to exist before setup, because the recommend tab is built from it then.
        try (OutputStream tmpOS = RuntimeEnvironment.getApplication().openFileOutput(MyGlobal.RecommendFileName, Context.MODE_PRIVATE)) {
            tmpOS.write("A[;]first[;]2016-05-01[;]B[;]second[;]2016-05-02".getBytes("UTF-8"));
        }
        MyMessageActivity tmpA = Robolectric.setupActivity(MyMessageActivity.class);
        ViewGroup tmpRows = Rows(tmpA, R.id.MM_Recommend_THC1);
        assertEquals(2, tmpRows.getChildCount());
        // Views 2, 3 and 4 are found by numeric id; the list shows the date with the first two
        // digits of its year dropped, while the detail screen shows it whole.
        assertEquals("16-05-01", Text(tmpA, 4));
        assertEquals("A", Text(tmpA, 2));
        assertEquals("first", Text(tmpA, 3));

        // The second row opens the detail screen with its full title, content and date.
        tmpRows.getChildAt(1).performClick();
        MyMessageDetailActivity tmpD = Robolectric.buildActivity(MyMessageDetailActivity.class,
                shadowOf(tmpA).getNextStartedActivity()).setup().get();
        assertEquals("B", ((TextView) tmpD.findViewById(R.id.MMD_Title_TV)).getText().toString());
        assertEquals("second", ((TextView) tmpD.findViewById(R.id.MMD_Content_TV)).getText().toString());
        assertEquals("2016-05-02", ((TextView) tmpD.findViewById(R.id.MMD_Date_TV)).getText().toString());

        ((TabHost) tmpA.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // The system tab has no data, so its list is empty, and its container holds a single
        // child: the list added when the tab was selected.
        assertEquals(0, Rows(tmpA, R.id.MM_System_THC).getChildCount());
        assertEquals(1, ((ViewGroup) tmpA.findViewById(R.id.MM_System_THC)).getChildCount());
    }

    @Test
    public void WithoutTheFileTheRecommendTabIsEmpty() {
        MyMessageActivity tmpA = Robolectric.setupActivity(MyMessageActivity.class);
        // Without the file the recommend tab still gets a list, only with no rows.
        assertEquals(0, Rows(tmpA, R.id.MM_Recommend_THC1).getChildCount());
    }
}
