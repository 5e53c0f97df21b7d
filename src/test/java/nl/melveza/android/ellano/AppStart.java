package nl.melveza.android.ellano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import com.welvelin.dpns.client.android.PushTestSupport;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ContentManager;
import stubs.push.PushServer;

/**
 * The start (README, "Start"): runs the stand-in servers of stubs/, then the app under Robolectric,
 * EllaNoApp and the main screen through its start-up chain until the content is READY. Answers the
 * consent message of a first start, prints the tab labels and what the first panel shows, and saves
 * the screen as target/start/main-screen.png. The device has Google Play services and a messaging
 * token, as a phone has, so the app registers for push at the push stand-in, which the start prints.
 * Run with the Maven profile "start"; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp-port-xhdpi", shadows = {AppStart.RealTabHost.class, AppStart.RealTabSpec.class,
        PushTestSupport.ShadowPlayServices.class, PushTestSupport.ShadowFirebaseInstanceId.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.iid"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Robolectric's own TabHost shadow puts each tab's indicator into the TabHost itself, over the
     * panel, instead of into its TabWidget (hidden on this screen); with this empty shadow the real
     * TabHost (and its TabSpec) runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The stand-in servers; each main starts its server on its own port and returns. */
    private static final String[] SERVERS = {
            "stubs.content.ContentServer", "stubs.player.PlayerServer",
            "stubs.versioncheck.VersionCheckServer", "stubs.twitter.TwitterServer", "stubs.collector.CollectorServer"};

    @Test
    public void start() throws Exception {
        PushServer push = new PushServer();
        push.start(PushServer.DEFAULT_PORT);
        for (String server : SERVERS) {
            try {
                Class.forName(server).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (ClassNotFoundException e) {
                System.out.println("(no stand-in " + server + ")");
            }
        }

        ActivityController<VertigoActivityTabhost> controller = Robolectric.buildActivity(VertigoActivityTabhost.class).setup();
        long end = System.currentTimeMillis() + 60000L;
        while (ContentManager.getInstance().status != ContentManager.ManagerStatus.READY && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50L);
        }
        // Let the first panel load its items.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50L);
        }
        System.out.println("content: " + ContentManager.getInstance().status);
        // A first start asks for consent once; the person answers it.
        VertigoActivityTabhost activity = controller.get();
        find(activity.getWindow().getDecorView(), "Accept").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        StringBuilder tabs = new StringBuilder();
        texts(activity.findViewById(R.id.tabcontainer), tabs);
        System.out.println("tabs:" + tabs);
        StringBuilder panel = new StringBuilder();
        texts(activity.findViewById(android.R.id.tabcontent), panel);
        System.out.println("first panel:" + panel);
        for (String secret : push.deviceSecrets()) {
            PushServer.Device device = push.device(secret);
            System.out.println("push device " + secret + ": app " + device.appSecret + ", token " + device.token
                    + ", push " + (device.pushEnabled ? "on" : "off") + ", tags " + device.tags + ", pings " + device.pings);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The image pipeline fades an image in from the first frame that draws it: draw again once it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
        controller.pause().stop().destroy();
    }

    /** The view below the given one whose text is the given text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Appends the text of every shown TextView below the view, one per line. */
    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
