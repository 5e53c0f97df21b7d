package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.ActionRef;

/**
 * All Events, which are interesting for or represent critical  parts in the flow of
 * the application. These UiEvents are used to setup the current user path
 * and the knowledge of how a user navigates the system.
 */
public abstract class UiEvent extends Event {

    private static final long serialVersionUID = 19766139513560748L;

    private ActionRef actionRef;

	private String navPos;

    /**
     * Both values are stored as given and may be null; ad and article views always pass a null
     * navPos.
     */
    public UiEvent(ActionRef sourceRef, String navPos) {
		this.actionRef = sourceRef;
		this.navPos = navPos;
	}

	public ActionRef getActionRef() {
		return this.actionRef;
	}

	public String getNavPos() {
		return this.navPos;
	}

}
