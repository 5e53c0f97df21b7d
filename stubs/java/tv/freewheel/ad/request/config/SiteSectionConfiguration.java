// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.request.config;

public class SiteSectionConfiguration {
    private final String id;
    private final int idType;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }
}
