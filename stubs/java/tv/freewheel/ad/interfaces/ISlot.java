// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface ISlot {
    String getCustomId();

    int getTimePositionClass();

    List<IAdInstance> getAdInstances();

    double getTotalDuration();

    double getPlayheadTime();

    void play();

    void pause();

    void resume();
}
