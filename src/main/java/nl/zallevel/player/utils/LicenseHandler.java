package nl.zallevel.player.utils;

import android.content.Context;

/**
 * Enables the DRM licence for the EMP player. No licence can be had here, so enabling never
 * succeeds and isLicenseEnabled stays false.
 */
public class LicenseHandler {
    private final boolean _debug;
    private final Context _context;
    private boolean _licenseEnabled = false;

    public LicenseHandler(boolean debug, Context context) {
        _debug = debug;
        _context = context;
    }

    public void enableLicense() {
        _licenseEnabled = false;
    }

    public boolean isLicenseEnabled() {
        return _licenseEnabled;
    }
}
