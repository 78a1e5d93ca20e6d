/*
 * Drives GuideActivity's three-page guide through its previous, next and return buttons. After
 * each click the test checks the page number, the fixed total of 3 and the description. At either
 * end of the guide it also checks that the arrow shows its disabled drawable.
 */
package com.telteno.care2;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.care2.pages.guide.GuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The quick guide pages through its list with previous and next. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Rule
    public final AppRule app = new AppRule();

    private Activity guide;

    private void click(int id) {
        guide.findViewById(id).performClick();
    }

    /**
     * The total is always "3", so only the page index and the description change between pages.
     */
    private void assertPage(String page, String description) {
        assertEquals(page, ((TextView) guide.findViewById(R.id.photo_num_index)).getText().toString());
        assertEquals("3", ((TextView) guide.findViewById(R.id.photo_total_num)).getText().toString());
        assertEquals(description, ((TextView) guide.findViewById(R.id.photo_decpt)).getText().toString());
    }

    @Test
    public void previousAndNextPageThroughTheGuideList() {
        guide = app.start(GuideActivity.class);
        // Lets the first page fill its views before they are read.
        AppRule.settle(200);
        assertPage("1", "Press REC to start or stop recording");
        // On page 1, previous leaves the page unchanged and its button shows btn_prev_disable.
        click(R.id.btn_previous);
        assertPage("1", "Press REC to start or stop recording");
        assertEquals(R.drawable.btn_prev_disable, AppRule.drawableOf((ImageView) guide.findViewById(R.id.btn_previous)));

        click(R.id.btn_next);
        assertPage("2", "Press SNAP to take a picture");
        // From page 2, two clicks on next still end on page 3: at the last page next does nothing
        // and shows btn_next_disable.
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertPage("3", "Press PLAY to see your files");
        assertEquals(R.drawable.btn_next_disable, AppRule.drawableOf((ImageView) guide.findViewById(R.id.btn_next)));

        click(R.id.btn_previous);
        assertPage("2", "Press SNAP to take a picture");
        // Moving back from the last page restores the normal next drawable.
        assertEquals(R.drawable.btn_next, AppRule.drawableOf((ImageView) guide.findViewById(R.id.btn_next)));
        click(R.id.btn_previous);
        assertPage("1", "Press REC to start or stop recording");

        // Return finishes the guide.
        click(R.id.btn_return);
        assertTrue(guide.isFinishing());
    }
}
