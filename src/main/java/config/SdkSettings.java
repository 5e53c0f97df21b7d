package config;

/**
 * The Krux SDK's settings: publisher and site, and the endpoints whose failures are logged.
 */
public class SdkSettings {
    public String pubId;
    public String siteName;
    public String configUrl;
    public String eventUrl;
    public String userDataUrl;
}
