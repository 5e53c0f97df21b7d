package nl.melveza.android.views.panelbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import nl.melveza.android.gui.VMPanelBar;

/** The search box of the search page: it reports typing, submit, back and focus, clears on its icon and widens when focused. */
@RunWith(RobolectricTestRunner.class)
public class VMSearchViewTest {

    private final List<String> events = new ArrayList<>();

    private VMSearchView box(Activity activity) {
        VMSearchView box = new VMSearchView(activity);
        box.setDelegate(new VMSearchView.SearchDelegate() {
            @Override public void onFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
            @Override public void onBackPressed(VMSearchView view, String value) { events.add("back " + value); }
            @Override public void onSubmit(String value) { events.add("submit " + value); }
            @Override public void onTextChanged2(String value) { events.add("text " + value); }
        });
        RelativeLayout bar = new RelativeLayout(activity);
        bar.addView(box);
        activity.setContentView(bar);
        return box;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** As the search page sets it up (no animation, expanded): typing, the clear icon, search and back. */
    @Test
    public void reportsTypingSubmitAndBackAndClearsOnItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMSearchView box = box(activity);
        box.setAllowAnimation(false);
        box.expand();

        box.setText("polder");
        assertEquals("text polder", events.get(0));
        assertNotNull(box.getCompoundDrawables()[2]);

        // Other editor actions come without a key event and submit nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(events.toString(), events.contains("submit polder"));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(events.toString(), events.contains("submit polder"));

        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(events.toString(), events.contains("back polder"));

        box.expand();
        box.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 600, 100);
        touch(box, MotionEvent.ACTION_DOWN, 600 - box.getPaddingRight() - 2, 50);
        assertEquals("", box.getText().toString());
        assertNull(box.getCompoundDrawables()[2]);
    }

    /** A tap on the collapsed box focuses it; it widens to its expanded width and tells the page. */
    @Test
    public void tapExpandsTheBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMSearchView box = box(activity);
        box.setExpandedWidth(400);
        shadowOf(Looper.getMainLooper()).idle();

        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(events.toString(), events.contains("focus true"));
        assertEquals(400, box.getLayoutParams().width);
    }

    /** Focus that leaves while the box widens, or comes back while it narrows, stays where it went and is reported once each time. */
    @Test
    public void focusChangeDuringTheAnimationStaysAndIsReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMSearchView box = box(activity);
        View other = (View) box.getParent().getParent(); // where the box sends focus when it lets go
        other.setFocusableInTouchMode(true);
        ShadowChoreographer.setPaused(true); // frames wait, so a started animation is still running
        shadowOf(Looper.getMainLooper()).idle();

        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        other.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(other.isFocused());

        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(box.isFocused());
        assertEquals("[focus true, focus false, focus true]", events.toString());
    }

    /** In a panel bar the box widens to the same width at every expand. */
    @Test
    public void expandsToTheSameWidthEachTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMSearchView box = box(activity);
        box.setExpandedWidth(400);
        box.setCurrentPanelBar(new VMPanelBar(activity));
        box.expand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(400 - box.iconSpacing, box.getLayoutParams().width);
        box.collapse();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        box.expand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(400 - box.iconSpacing, box.getLayoutParams().width);
    }
}
