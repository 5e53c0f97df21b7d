// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import java.util.List;

public class LevelsEvent {
    private final List<QualityLevel> levels;

    public LevelsEvent(List<QualityLevel> levels) {
        this.levels = levels;
    }

    public List<QualityLevel> getLevels() {
        return levels;
    }
}
