package nl.melveza.android.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cache.BookmarkCache;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.CoreDataTestSupport;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableType;

/** The content stand-in loaded, and what the view tests read and tap. */
class ViewsTestSupport implements ChangeEventsManager.DetailListener {

    private CoreDataTestSupport content;
    ChangeEventsManager.DetailType openedType;
    Object opened;

    /** The content loaded from the content stand-in, and a screen for the views; taps on collectables are let through. */
    Activity start() throws Exception {
        content = new CoreDataTestSupport();
        content.startUp();
        ChangeEventsManager.getInstance().addDetailListener(this);
        VertigoUI.getInstance().enableCollectableTouch();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DimensionHelper.setResources2(activity.getResources());
        VertigoUI.getInstance().setActivity(activity);
        return activity;
    }

    /** Stops the stand-in and forgets the collectables the test made, so later tests find the cache as the server fills it. */
    void stop() {
        ((Map<?, ?>) ReflectionHelpers.getField(BookmarkCache.getInstance(), "items")).clear();
        ChangeEventsManager.getInstance().removeDetailListener(this);
        VertigoUI.getInstance().setActivity(null);
        if (content != null) {
            content.stop();
        }
    }

    @Override
    public void onDetailEvent(Object data, ChangeEventsManager.DetailType type, String who, String target) {
        opened = data;
        openedType = type;
    }

    static VMCollectable collectable(String json) throws JSONException {
        return VMCollectableType.createCollectable(new JSONObject(json), null);
    }

    /** A tap as a finger gives it; the next tap is let through again. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        VertigoUI.getInstance().enableCollectableTouch();
    }

    /** The texts the view shows, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
