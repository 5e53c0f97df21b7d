package com.drasalor.kit.analytics.base.backend;

import android.content.Context;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.analytics.base.events.Event;
import com.drasalor.kit.base.DKLogger;

import java.io.IOException;
import java.util.Properties;

import app.util.AssetProperties;

/**
 * AbstractBackend provides common methods to all backends.
 *
 */

public abstract class AbstractBackend implements Backend {

    protected String campaign;
    protected boolean enabled;
    protected Engine.LoginType loginType;
    protected String propertyFileName;
    protected String referrer;
    protected String userId;
    private boolean initialized;
    /**
     * Filled on the first successful load and reused after that. A failed or null load leaves it
     * null, so the next call tries again.
     */
    private Properties properties = null;

    /**
     * Constructor.
     *
     * @param propertyFileName filename of the property file for this instance.
     */
    public AbstractBackend(String propertyFileName) {
        // createBackend instantiates subclasses with Class.newInstance, so each one needs a public
        // no-argument constructor that calls this.
        this.propertyFileName = propertyFileName;
    }

    /**
     * Lazily load properties.
     */
    private Properties readProperties(Context context, String fileName) throws IOException {

        // Loaded once per instance; after that the fileName argument is ignored, so changing
        // propertyFileName later has no effect.
        if (properties == null) {
            properties = AssetProperties.loadProperties(fileName, context);
        }
        return properties;
    }

    /**
     * Creates the backend implemented by the given class and initializes it.
     *
     * @return the initialized backend, or null if it has no property file or could not be created
     * @throws BackEndInitializationException
     */
    public static Backend createBackend(Context context, String clazzName, String propertyFileName)
        throws BackEndInitializationException {

        // Stays null unless the property file exists and initialize returns a backend.
        Backend backend = null;
        try {
            // A missing class, a failed instantiation or a failed cast is logged and gives null,
            // not an exception.
            Class<?> clazz = Class.forName(clazzName);

            // The class needs an accessible no-argument constructor. A class that is not an
            // AbstractBackend fails this cast.
            AbstractBackend dpgBackend = (AbstractBackend) clazz.newInstance();

            // A null or empty name keeps the default file set by the subclass constructor.
            if (!TextUtils.isEmpty(propertyFileName)) {
                dpgBackend.propertyFileName = propertyFileName;
            }

            // This stays null in case property file for this backend is not found
            if (dpgBackend.hasPropertyFile(context)) {
                // hasPropertyFile has already cached the properties, so initialize can read them
                // without opening the asset again. A BackEndInitializationException thrown here is
                // not caught and reaches the caller.
                backend = dpgBackend.initialize(context);
            } else {
                // The message is composed but not logged
                String message = dpgBackend.getBackendType() + " does not have property file in the project, initialization skipped.";
            }
        } catch (ClassNotFoundException cnf) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to initialize backend.", cnf);
        } catch (IllegalAccessException iae) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to initialize backend.", iae);
        } catch (InstantiationException ie) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to initialize backend.", ie);
        } catch (ClassCastException cce) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to initialize backend.", cce);
        }
        return backend;
    }

    /**
     * canSend checks events against this value. Returning ALL would let every event through.
     */
    public abstract BackendType getBackendType();

    /**
     * Returns instance of the property read by properties filename.
     *
     * @throws BackEndInitializationException
     */
    public final Properties getProperties(Context context) throws BackEndInitializationException {
        // An IOException is logged and null is returned, so callers must check for null.
        Properties props = null;
        try {
            props = readProperties(context, getPropertyFileName());
        } catch (IOException ioe) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to open property file.", ioe);
        }
        return props;
    }

    /**
     * Returns name of the property file which contains information about backend.
     *
     * @return filename
     */
    public final String getPropertyFileName() {
        return propertyFileName;
    }

    /**
     * Read property filename and return <b>true</b> if file exists and <b>false</b> otherwise
     *
     * @return <b>true</b> if file exists otherwise <b>false</b>
     */
    public final boolean hasPropertyFile(Context context) {
        // On success the properties stay cached, so a later getProperties returns the same object.
        Properties props = null;
        try {
            props = readProperties(context, getPropertyFileName());
        } catch (IOException ioe) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to open " + getPropertyFileName() + " property file", ioe);
        }
        return (props != null);
    }

    /**
     * Backends can use this method when need to display some debugging information in the LogCat.
     *
     * @param tag
     * @param msg
     */
    protected void logDebug(String tag, String msg) {
        DKLogger.log(DKLogger.LogType.DEBUG, msg);
    }

    public void setReferrer(String ref) {
        this.referrer = ref;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void setCampaign(String campId) {
        campaign = campId;
    }

    /**
     * Sets the flag that the backend initialization is done.
     */
    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Returns true if the event may be sent to this backend.
     */
    protected boolean canSend(Event event) {
        // A null event is never sent.
        if (event == null) {
            return false;
        }

        // Passes when the event allows ALL or this backend's own type.
        return event.canSendForBackendType(getBackendType());
    }

    public void setUserLogin(String username, Engine.LoginType type) {
        userId = username;
        loginType = type;
    }

    @Override
    public void shutdown() {
        //no shutdown in base
    }
}
