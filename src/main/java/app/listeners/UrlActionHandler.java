/*
 * Callback that receives a requested URL action object to carry out.
 */
package app.listeners;

import nl.melveza.android.mgr.UrlActionObject;

public interface UrlActionHandler {

    void doAction(UrlActionObject requestedAction);

}
