/*
 * Holds the settings and state of one ad slot. The constructor fixes the slot id and the list of
 * allowed AdSize values; the list is stored and returned as the same reference. Defaults are
 * CENTER alignment, enabled, not paused, visible and not ready. Only the listener, ready and
 * enabled have setters, so label stays null and width stays 0.
 */
package ads.view;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.drasalor.kit.advertisement.DKAdViewAlignment;

import java.util.ArrayList;

public class AdViewConfig {

    private int slotId;
    private AdListener adListener;

    private ArrayList<AdSize> sizes;
    private String label;
    private DKAdViewAlignment alignment = DKAdViewAlignment.CENTER;
    private int width;

    private boolean enabled = true;
    private boolean paused = false;
    /**
     * Starts false until setReady is called.
     */
    private boolean ready;
    private boolean visible = true;

    public AdViewConfig(int slotId, ArrayList<AdSize> sizes) {
        this.slotId = slotId;
        this.sizes = sizes;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public ArrayList<AdSize> getSizes() {
        return sizes;
    }

    public DKAdViewAlignment getAlignment() {
        return alignment;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getSlotId() {
        return slotId;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
