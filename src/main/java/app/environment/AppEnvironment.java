package app.environment;

import app.core.AppConfig;

/**
 * The environment the app runs in. A debug build logs its HTTP traffic.
 */
public class AppEnvironment {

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
        return AppConfig.DEBUG;
    }
}
