package com.drasalor.kit.analytics.base.backend;

/**
 * BackendType defines different backend types which are supported.
 */
public enum BackendType {

    /**
     * ALL names no property file or class; Event.canSendForBackendType lets it match every event,
     * and it keys the parameters shared by all backends.
     */
    ALL("", ""),
    /**
     * getClassName returns this string, and createBackend resolves names with Class.forName. The
     * name must be fully qualified, and a renamed class shows up only at runtime.
     */
    ADFORM("adform.properties", "com.drasalor.kit.analytics.adform.Adform"),
    COMSCORE("comScore.properties", "com.drasalor.kit.analytics.comscore.ComScore"),
    CHARTBEAT("chartbeat.properties", "com.drasalor.kit.analytics.chartbeat.Chartbeat"),
    GOOGLE_ANALYTICS("google-analytics.properties", "com.drasalor.kit.analytics.google.GoogleAnalytics"),
    GTM("gtm-analytics.properties", "com.drasalor.kit.analytics.google.GTM"),
    KRUX("krux.properties", "com.drasalor.kit.analytics.krux.Krux"),
    SAC("SAC.properties", "com.drasalor.kit.analytics.sac.SAC"),
    SPRING("spring.properties", "com.drasalor.kit.analytics.spring.Spring"),
    SPRING_SDK("spring-sdk.properties", "com.drasalor.kit.analytics.spring.SpringSDK");

    private String clazz;

    private String defaultPropertyName;

    private BackendType(String defaultPropertyName, String clazz) {
        this.defaultPropertyName = defaultPropertyName;
        this.clazz = clazz;
    }

    /**
     * Returns class name implementing this backend.
     */
    public String getClassName() {
        return clazz;
    }

    /**
     * Get default property name connected to backend.
     *
     * @return name of the property file.
     */
    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }
}
