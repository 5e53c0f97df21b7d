/*
 * Checks which texts VMTitleBar shows for a title and tagline, and how the overlay and
 * sticky-title switches change the sticky text view's visibility. A recursive helper collects the
 * text of every visible TextView under that view, so hidden texts drop out of the asserts.
 * setTitle is called twice on the same bar, so the second call must remove the earlier tagline.
 */
package nl.melveza.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title bar shows the title and tagline it is given (upper-cased), and the overlay takes the title's place until it goes. */
@RunWith(RobolectricTestRunner.class)
public class VMTitleBarTest {

    /**
     * Depth-first walk that stops at any view that is not VISIBLE (INVISIBLE or GONE), so hidden
     * subtrees add nothing; the one list passed in is filled and returned.
     */
    private static List<String> shownTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                shownTexts(g.getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void showsTitleAndTaglineAndHidesThemBehindTheOverlay() {
        VMTitleBar bar = new VMTitleBar(RuntimeEnvironment.getApplication());
        // The views may not exist right after construction, so initViews runs only when the sticky
        // view is still missing.
        if (bar.getStickyTextView() == null) {
            bar.initViews();
        }
        // The title must come back upper-cased as JOURNAAL, and the tagline exactly as given.
        bar.setTitle("Journaal", "NPO 1");
        List<String> texts = shownTexts(bar.getStickyTextView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("JOURNAAL"));
        assertTrue(texts.toString(), texts.contains("NPO 1"));

        // A null tagline must take the old tagline off the bar while the title stays.
        bar.setTitle("Journaal", null);
        texts = shownTexts(bar.getStickyTextView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("JOURNAAL"));
        assertTrue(texts.toString(), !texts.contains("NPO 1"));

        // The overlay makes the title INVISIBLE, keeping its space, while switching off the sticky
        // title makes it GONE.
        bar.setOverlayVisible(true);
        assertEquals(View.INVISIBLE, bar.getStickyTextView().getVisibility());
        bar.setOverlayVisible(false);
        assertEquals(View.VISIBLE, bar.getStickyTextView().getVisibility());
        bar.setStickyTitleVisible(false);
        assertEquals(View.GONE, bar.getStickyTextView().getVisibility());
        // This bar has no duration view: a duration is taken without failing.
        bar.setDurationText("45 MIN");
    }
}
