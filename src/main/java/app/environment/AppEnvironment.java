package app.environment;

/**
 * The environment the app runs in. A debug build logs its HTTP traffic; this is a release build,
 * as app.core.AppConfig.DEBUG says.
 */
public class AppEnvironment {

    private static final boolean DEBUG = false;

    private static AppEnvironment instance;

    private AppEnvironment() {
    }

    public static synchronized AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    public boolean isDebug() {
        return DEBUG;
    }
}
