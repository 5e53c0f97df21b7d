/*
 * Holds the content shared by a step: glance type and payload, title, text, avatar, result links,
 * buttons and close flag. It exposes them through plain getters and setters for subclasses to
 * fill.
 */
package app.step;

import nl.mirofen.android.lib.models.glances.VMGlanceType;

import app.boarding.ActionLinksResult;
import app.boarding.Avatar;
import app.boarding.ResultInfo;

public abstract class StepBase {
	
	/**
	 * Compares a string against a pattern; a step keeps one in owner, and nothing in this class
	 * calls it.
	 */
	public interface StringMatcher {
	  public boolean matches(String str, String pattern);
	}
	
	protected VMGlanceType.GlanceType glanceType = null;
	protected String text = null;
	protected String title = null;
	
	protected Object payload;
	protected String stepCode = null;
	protected Avatar avatarType = null;
	protected ActionLinksResult[] results = null;
	/**
	 * Has no getter here; StepSetting exposes it.
	 */
	protected ResultInfo[] buttons = null;
	protected boolean closeButton = false;
	/**
	 * Public, so it can be assigned directly as well as through setOwner.
	 */
	public StringMatcher owner;
	
	public boolean isCloseButton() {
		return closeButton;
	}
	
	public Avatar getAvatarType() {
		return avatarType;
	}
	
	public Object getPayload() {
		return payload;
	}
	
	public VMGlanceType.GlanceType getGlanceType() {
		return glanceType;
	}
	
	public ActionLinksResult[] getResults() {
		return results;
	}	
	
	public String getStepCode() {
		return stepCode;
	}
	
	public String getText() {
		return text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setAvatarType(Avatar avatarType) {
		this.avatarType = avatarType;
	}
	
	public void setCloseButton(boolean closeButton) {
		this.closeButton = closeButton;
	}
	
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public void setGlanceType(VMGlanceType.GlanceType glanceType) {
		this.glanceType = glanceType;
	}
	
	/**
	 * Sets type and payload together so the payload always matches the glance type it belongs to.
	 */
	public void setGlance(VMGlanceType.GlanceType type, Object payload) {
		setGlanceType(type);
		setPayload(payload);
	}
	
	public void setOwner(StringMatcher owner) {
		this.owner = owner;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
