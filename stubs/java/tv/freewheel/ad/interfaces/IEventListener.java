// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
