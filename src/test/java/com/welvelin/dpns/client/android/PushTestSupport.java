package com.welvelin.dpns.client.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.ClassName;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.push.PushServer;

/**
 * Runs each test against a fresh push server and a fresh client: the client's singletons are
 * cleared, WorkManager is started as on a device, and the device has Google Play services with a
 * Firebase token.
 */
@Config(shadows = {PushTestSupport.ShadowPlayServices.class, PushTestSupport.ShadowFirebaseInstanceId.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.iid"})
public abstract class PushTestSupport {
    static final String TOKEN = "firebase-token-1";

    Application context;
    PushServer server;

    @Before
    public void startServerAndClient() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new PushServer();
        System.setProperty("ellano.push.url", "http://127.0.0.1:" + server.start(0) + "/");
        clearClient();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // What a device does when it starts the app's process and Robolectric leaves out: the application gets its
        // process name (the package's) and the manifest's content providers are created, among them the
        // initializer that starts WorkManager.
        context.getApplicationInfo().processName = context.getPackageName();
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /** Forgets the client's singletons, as a new process would. */
    void clearClient() throws ClassNotFoundException {
        String[][] singletons = {{"DPNS", "instance"}, {"DPNS", "usedPropertiesFileName"}, {"DPNSPreferences", "sInstance"},
                {"GeotagPreferences", "instance"}, {"InboxPreferences", "instance"}, {"ServerUrlProvider", "sInstance"},
                {"InboxManager", "instance"}, {"LocationTracker", "instance"}, {"DeliveryStatisticsTracker", "instance"},
                {"DPNSLifecycleCallbackManager", "instance"}};
        for (String[] singleton : singletons) {
            ReflectionHelpers.setStaticField(Class.forName(getClass().getPackage().getName() + "." + singleton[0]), singleton[1], null);
        }
    }

    /** Registers with push enabled and the tag "live", as the app does; returns the server's record of the device. */
    PushServer.Device register(DPNS dpns) throws Exception {
        dpns.editRegistration().enablePush().addTag("live").applyChanges();
        awaitTasks();
        return server.device(dpns.getDeviceSecret());
    }

    /** Waits until the client's background tasks handed in so far are done. */
    void awaitTasks() throws InterruptedException {
        AtomicBoolean tasksDone = new AtomicBoolean();
        TaskExecutor.getInstance().executeTask(new DpnsBackgroundTask<Void>(context, DPNSPreferences.getInstance(context)) {
            @Override
            protected String getName() {
                return "the tasks before it are done";
            }

            @Override
            public Void call() {
                tasksDone.set(true);
                return null;
            }
        }, null);
        await(tasksDone::get);
    }

    /** Firebase hands the push handler service a data message. */
    void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(DPNSGooglePushHandlerService.class).get().onMessageReceived(new RemoteMessage(bundle));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits up to ten seconds for the client's background work, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The device has Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    /** Firebase's token service, which cannot be reached here, hands out one token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        @Implementation
        protected static FirebaseInstanceId getInstance() throws ClassNotFoundException {
            return Shadow.newInstance(FirebaseInstanceId.class,
                    new Class<?>[]{FirebaseApp.class, Class.forName("com.google.firebase.iid.Metadata"), Executor.class,
                            Executor.class, Provider.class, Provider.class, FirebaseInstallationsApi.class},
                    new Object[7]);
        }

        @Implementation
        protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.Metadata") Object metadata,
                                       Executor taskExecutor, Executor fileIoExecutor, Provider<?> userAgent,
                                       Provider<?> heartBeat, FirebaseInstallationsApi installations) {
        }

        @Implementation
        protected String getToken(String senderId, String scope) {
            return TOKEN;
        }
    }
}
