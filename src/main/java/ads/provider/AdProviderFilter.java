/*
 * Passes through only the ad provider names "placements" and "appnexus"; null and any other value,
 * including other letter cases, become null.
 */
package ads.provider;

public final class AdProviderFilter {
    public static String filterProvider(String provider) {
        if (provider == null) {
            return null;
        }
        if (provider.equals("placements") || provider.equals("appnexus")) {
            return provider;
        }
        return null;
    }
}
