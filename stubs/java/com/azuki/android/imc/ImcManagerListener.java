// Stand-in for the Azuki IMC player SDK (not served): called members only.
package com.azuki.android.imc;

/**
 * Told about the player: registration, readiness, state changes (1 resumed, 2 paused, 3 playing,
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

    void onSuccess(String operation);

    void onUserMediaCallError(int errorCode, String errorMessage);
}
