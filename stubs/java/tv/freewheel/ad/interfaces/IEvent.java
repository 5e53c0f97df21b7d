// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
