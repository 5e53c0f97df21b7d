// Stand-in for the Azuki IMC player SDK (not served): called members only.
package com.azuki.android.imc;

import android.view.SurfaceView;

/**
 * Told about the player: registration, its surface, readiness, state changes (1 resumed, 2 paused, 3 playing,
 * 4 stopped, 5 completed, 6 buffering, 7 buffered) and errors.
 */
public interface ImcManagerListener {
    void onBitrateChanged(int bitrate);

    void onDeviceRegistered();

    void onError(int code, String message);

    void onInfo(int type, Object data, Object extra);

    void onInitCompleted();

    void onMarkerFound(String eventId);

    void onMdsToken(String drmToken, long expiredTime);

    void onMdsTokenError(int code, String message);

    void onMediaTypeChanged(int mediaType);

    void onOutOfHomeBlockedChanged(boolean blocked);

    void onPlayReady();

    void onStateChanged(int playState);

    /**
     * The surface the player draws on, created with the player; the listener shows it.
     */
    void onSurfaceViewCreated(SurfaceView view);

    void onSuccess(String operation);

    void onUserMediaCallError(int errorCode, String errorMessage);
}
