/*
 * Lists player errors, each tied to a string resource: getErrorCode returns the constant name,
 * such as CONNECTION_ERROR, and getErrorText resolves the localized message through the given
 * Context.
 */
package nl.zallevel.player.log;

import android.content.Context;

import nl.zallevel.player.R;

public enum Error {
    VIDEO_NOT_FOUND(R.string.sp_error_video_empty),
    CONFIGURATION_ERROR(R.string.sp_error_configuration_could_not_be_loaded),
    CONNECTION_ERROR(R.string.sp_error_connection);

    private final int _resId;

    Error(int inResId) {
        _resId = inResId;
    }

    public String getErrorCode() {
        return this.name();
    }

    public String getErrorText(Context inContext) {
        return inContext.getString(_resId);
    }
}
