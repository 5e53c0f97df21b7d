package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * An instance of the DPNSConfiguration represents the configuration
 * for a particular installation. The configuration is loaded from a
 * properties file in the application's assets.
 */
public class DPNSConfiguration implements Serializable
{
    /**
     * The serialVersionUID for this class. Do not modify unless you
     * need to _intentionally_ break compatibility.
     */
    private static final long serialVersionUID = -5521236030365168785L;

    /**
     * The GCM Sender ID.
     */
    private String gcmSender;

    /**
     * The DPNS Secret.
     */
    private String dpnsSecret;

    /**
     * Flag that indicates whether this is operating in Debug mode or not.
     */
    private boolean debug;

    /**
     * Parses a set of properties and creates a DPNSConfiguration out of it.
     *
     * @param properties {@link Properties} to create the configuration from.
     *
     * @throws DPNSConfigurationException if the configuration is not valid.
     */
    private static DPNSConfiguration parseProperties(Properties properties) throws DPNSConfigurationException
    {
        // Every key is optional at this point. Only the secret is checked below; the GCM sender is
        // left to client-specific validation.
        DPNSConfiguration returnValue = new DPNSConfiguration();
        returnValue.setGcmSender(properties.getProperty("gcmSender", null));
        returnValue.setDpnsSecret(properties.getProperty("dpnsSecret", null));
        // A missing "debug" key parses as false. Only the value "true", in any letter case, turns
        // debug mode on.
        returnValue.setDebug(Boolean.parseBoolean(properties.getProperty("debug")));

        //
        // A configuration is only valid when it contains the DPNS Secret.
        //
        if (TextUtils.isEmpty(returnValue.getDpnsSecret()))
        {
            // Null and empty strings both fail this check, so a blank "dpnsSecret=" line is
            // rejected the same way as a missing key.
            throw new DPNSConfigurationException("Property file does not contain the DPNS Secret!");
        }

        // Return the properly instantiated object.
        return returnValue;
    }

    /**
     * Tries to load a DPNSConfiguration instance out of a properties file.
     *
     * @param context the current application's context.
     * @param fileName the path of the dpns configuration file
     *
     * @return a DPNSConfiguration instance.
     *
     * @throws DPNSConfigurationException if there is a problem while loading
     *     the configuration data from the properties file.
     */
    public static DPNSConfiguration fromProperties(Context context, String fileName) throws DPNSConfigurationException
    {
        String message;
        Exception cause;

        // try-with-resources closes the asset stream on every path, including when loading or
        // parsing throws.
        try (InputStream configFile = context.getAssets().open(fileName))
        {
            Properties p = new Properties();
            p.load(configFile);

            // Delegate the rest to the actual parsing of the properties object.
            return parseProperties(p);
        }
        catch (Exception ex)
        {
            // This catch also receives the DPNSConfigurationException from parseProperties. A
            // missing secret is therefore rewrapped under this generic message, with the original
            // exception kept as the cause.
            message = String.format("The configuration file %s is missing or invalid", fileName);
            cause = ex;
        }

        // Only the catch block reaches this line; a successful load returns from inside the try.
        throw new DPNSConfigurationException(message, cause);
    }

    /**
     * Loads the default configuration file (dpns.properties).
     *
     * @param context the current application's context.
     *
     * @return the configuration instance
     */
    public static DPNSConfiguration getDefault(Context context) throws DPNSConfigurationException
    {
        return DPNSConfiguration.fromProperties(context, "dpns.properties");
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof DPNSConfiguration))
        {
            return false;
        }

        // An instance without a secret equals nothing, not even itself. hashCode falls back to
        // identity in that same case, so the two stay consistent.
        if (TextUtils.isEmpty(this.dpnsSecret))
        {
            return false;
        }

        // A null sender and an empty sender count as equal. This matches hashCode, which skips an
        // empty sender.
        boolean isGcmSenderEqual = TextUtils.isEmpty(this.gcmSender) ?
                TextUtils.isEmpty(((DPNSConfiguration) obj).getGcmSender()) :
                this.gcmSender.equals(((DPNSConfiguration) obj).getGcmSender());

        boolean isDpnsSecretEqual = this.dpnsSecret.equals(((DPNSConfiguration) obj).getDpnsSecret());
        boolean isDebugEqual = this.debug == ((DPNSConfiguration) obj).isDebug();

        return isGcmSenderEqual && isDpnsSecretEqual && isDebugEqual;
    }

    /**
     * Accesses the dpnsSecret value.
     *
     * @return the dpnsSecret
     */
    public String getDpnsSecret()
    {
        return this.dpnsSecret;
    }

    /**
     * Accesses the gcmSender value.
     *
     * @return the gcmSender
     */
    public String getGcmSender()
    {
        return this.gcmSender;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Keep this in step with equals: hash exactly the fields that equals compares, with the
        // same empty-string handling.
        if (TextUtils.isEmpty(this.dpnsSecret))
        {
            return super.hashCode();
        }

        int hash = 17;

        if (!TextUtils.isEmpty(this.gcmSender))
        {
            hash = hash * 31 + this.gcmSender.hashCode();
        }

        hash = hash * 31 + this.dpnsSecret.hashCode();
        hash = hash * 31 + ((Boolean) this.debug).hashCode();

        return hash;
    }

    /**
     * Get the status of the debug flag.
     *
     * @return true if it is in debugging mode, false otherwise.
     */
    public boolean isDebug()
    {
        return this.debug;
    }

    /**
     * Sets the debug flag.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Sets the DPNS Secret
     */
    public void setDpnsSecret(String dpnsSecret)
    {
        this.dpnsSecret = dpnsSecret;
    }

    /**
     * Sets the GCM Sender
     */
    public void setGcmSender(String gcmSender)
    {
        this.gcmSender = gcmSender;
    }
}
