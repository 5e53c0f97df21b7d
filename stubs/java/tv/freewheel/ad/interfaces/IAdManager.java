// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
