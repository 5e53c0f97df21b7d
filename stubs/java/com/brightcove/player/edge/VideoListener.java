// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);
}
