// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    IConstants getConstants();

    void registerVideoDisplayBase(ViewGroup base);

    void setActivity(Activity activity);

    void setActivityState(String state);

    void setVideoState(String state);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);
}
