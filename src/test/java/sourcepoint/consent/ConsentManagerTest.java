/*
 * Tests ConsentManager's consent flow through its on-screen message and privacy manager, clicking
 * buttons found by their text in the activity's view tree. setUp clears the private static
 * instance by reflection so each getInstance starts fresh. Calling setUp again mid-test stands for
 * an app restart: a new singleton and activity, while the shared preferences written earlier
 * remain within the test.
 */
package sourcepoint.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field instance = ConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void messageAndPrivacyManagerSetTheConsentString() throws Exception {
        ConsentManager manager = ConsentManager.getInstance();
        manager.init(activity);
        // The consent string is empty until the user has answered.
        assertEquals("", manager.getConsentString());

        button("Accept").performClick();
        String accepted = manager.getConsentString();
        assertNotEquals("", accepted);
        // The accepted string is also kept in the default preferences under
        // IABConsent_ConsentString, which the restart below relies on.
        assertEquals(accepted, PreferenceManager.getDefaultSharedPreferences(activity).getString("IABConsent_ConsentString", ""));
        // find returns null once the message's buttons are gone from the view tree.
        assertNull("the message is removed", find("Accept"));

        manager.showPrivacyManager();
        button("Reject").performClick();
        String rejected = manager.getConsentString();
        assertNotEquals(accepted, rejected);
        manager.release();

        // On the next start the kept answer is handed on without asking again.
        setUp();
        ConsentManager.getInstance().init(activity);
        assertEquals(rejected, ConsentManager.getInstance().getConsentString());
        assertNull(find("Accept"));
    }

    private Button button(String text) {
        Button button = find(text);
        assertNotNull(text, button);
        return button;
    }

    private Button find(String text) {
        ArrayListFinder finder = new ArrayListFinder(text);
        finder.search(activity.getWindow().getDecorView());
        return finder.found;
    }

    /**
     * Walks the tree depth first and keeps going after a match, so with several buttons of the
     * same text the last one visited is returned, and null when none matches; contentEquals
     * compares the CharSequence from getText by its characters whatever its type.
     */
    private static class ArrayListFinder {
        private final String text;
        Button found;

        ArrayListFinder(String text) {
            this.text = text;
        }

        void search(View view) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                found = (Button) view;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    search(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
