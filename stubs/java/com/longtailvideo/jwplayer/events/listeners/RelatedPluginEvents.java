// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;

public interface RelatedPluginEvents {
    interface OnRelatedCloseListener {
        void onRelatedClose(RelatedCloseEvent event);
    }

    interface OnRelatedOpenListener {
        void onRelatedOpen(RelatedOpenEvent event);
    }

    interface OnRelatedPlayListener {
        void onRelatedPlay(RelatedPlayEvent event);
    }
}
