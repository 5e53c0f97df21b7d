// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.request.config;

/**
 * Only stores its five constructor arguments; no member reads them.
 */
public class VideoAssetConfiguration {
    private final String id;
    private final int idType;
    private final double duration;
    private final int durationType;
    private final int autoPlayType;

    public VideoAssetConfiguration(String id, int idType, double duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }
}
