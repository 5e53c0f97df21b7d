/*
 * Wraps an analytics action label in a serializable value. A standard action is turned into its
 * fixed lowercase label through a lookup table built once in the static block. Any other label can
 * be wrapped as given. Both factories return a new object on each call, and the value never
 * changes after construction.
 */
package com.drasalor.kit.analytics.base;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("serial")
public class ActionRef implements Serializable{


	/**
	 * Filled once in the static block and read by getInstance; an enum constant without an entry
	 * here yields an ActionRef whose value is null.
	 */
	private static final Map<StandardActionRef, String> actionNames;
	private static Map<StandardActionRef, String> customNames = null;
	
	private final String value;

	/**
	 * Each constant maps to one label in actionNames, for example SwipeRightCat to
	 * "rightswipe-cat", so a new constant needs a matching put in the static block to get a label.
	 */
	public enum StandardActionRef {
		Back,
		Click,
		SwipeRight,
		SwipeLeft,
		
		SwipeRightCat,
		SwipeLeftCat,
		SwipeRightArticle,
		SwipeLeftArticle,
		
		ButtonRight,
		ButtonLeft,
		Share,
		Next,
		Prev,
		Frontpage,
		Sectionpage,
		BackOutside,
		Notif,
		Widget,
		
		SamsungGear,
		
		NoteWidget;
	}
	
	static {
		actionNames = new EnumMap<StandardActionRef, String>(StandardActionRef.class);
		
		actionNames.put(StandardActionRef.Back, "back");
		actionNames.put(StandardActionRef.Click, "click");
		actionNames.put(StandardActionRef.SwipeRight, "swipe-right");
		actionNames.put(StandardActionRef.SwipeLeft, "swipe-left");
		
		actionNames.put(StandardActionRef.SwipeRightCat, "rightswipe-cat");
		actionNames.put(StandardActionRef.SwipeLeftCat, "leftswipe-cat");
		actionNames.put(StandardActionRef.SwipeRightArticle, "rightswipe-article");
		actionNames.put(StandardActionRef.SwipeLeftArticle, "leftswipe-article");
		
		actionNames.put(StandardActionRef.ButtonRight, "button-right");
		actionNames.put(StandardActionRef.ButtonLeft, "button-left");
		actionNames.put(StandardActionRef.Share, "share");
		actionNames.put(StandardActionRef.Frontpage, "frontpage");
		actionNames.put(StandardActionRef.Sectionpage, "sectionpage-");
		actionNames.put(StandardActionRef.BackOutside, "back-outside");
		actionNames.put(StandardActionRef.Notif, "notif");
		actionNames.put(StandardActionRef.Widget, "widget");
		
		actionNames.put(StandardActionRef.SamsungGear, "samsung-gear");
		actionNames.put(StandardActionRef.NoteWidget, "note-widget");
	}

	
	/**
	 * Private, so instances come only from the two factories.
	 */
	private ActionRef(String action) {
		this.value = action;
	}
	
	/**
	 * Wraps the name unchanged, with no lookup or check, so a null or empty name passes straight
	 * through to getValue.
	 */
	public static ActionRef getCustomInstance(String name) {
		return new ActionRef(name);
	}
	
	public static ActionRef getInstance(StandardActionRef actionRef) {
		String action = null;
		// The table label is used when customNames is null or has no entry for the key.
		if (customNames == null || !customNames.containsKey(actionRef)) {
			action = actionNames.get(actionRef);
		}
		return new ActionRef(action);
	}
	
	
	public String getValue() {
		return value;
	}
}
