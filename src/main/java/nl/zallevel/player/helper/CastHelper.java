package nl.zallevel.player.helper;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastHelper {
    /**
     * The media client of the current cast session, or null when nothing is casting.
     */
    public static RemoteMediaClient getRemoteMediaClientFromCastContext(CastContext castContext) {
        if (castContext == null) {
            return null;
        }
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }
}
