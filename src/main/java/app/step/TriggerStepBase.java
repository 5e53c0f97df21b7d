/*
 * Reads a trigger's code, priority, delay, action link and flags from JSON. conditions is not set
 * here, so it has to be filled by a subclass before isComplete can return true.
 */
package app.step;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.triggers.VMTriggerCondition;

import org.json.JSONObject;

public abstract class TriggerStepBase {
	protected VMTriggerCondition[] conditions;
	protected double delay;
	protected String actionLink;
	protected boolean defaultActive;
	protected int priority;
	protected String code;
	protected boolean test = false;
	
	public String getActionLink() {
		return actionLink;
	}
	
	public VMTriggerCondition[] getConditions() {
		return conditions;
	}
	
	public double getDelay() {
		return delay;
	}
	
	public boolean isDefaultActive() {
		return defaultActive;
	}
	
	public boolean isTest() {
		return test;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public String getCode() {
		return code;
	}
	
	public boolean isComplete() {
		// Needs a non-empty code, at least one condition and a non-empty action link. A trigger
		// with a code and link but no conditions is incomplete.
		if (code != null && code.length() > 0 && conditions != null && conditions.length > 0 && actionLink != null && actionLink.length() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[VMTriggerStepBase ");
		s.append("code=").append(code);
		s.append(", test=").append(test);
		s.append(", delay=").append(delay);
		s.append(", prio=").append(priority);
		s.append(", link=");
		
		if (actionLink == null) {
			s.append("*null*");
		}
		else {
			s.append(actionLink);
		}
				
		return s.append("]").toString();
	}
	
	public TriggerStepBase(JSONObject obj) {
		// optString gives "" when the key is missing, so this constructor never leaves code null;
		// priority defaults to 0.
		code = obj.optString("trigger_code");
		priority = obj.optInt("priority");
		// optLong reads a whole number that is then widened to double, so a JSON delay of 1.5 is
		// stored as 1.0.
		delay = obj.optLong("delay");
		
		// Unlike code, a missing action link stays null, which toString shows as *null*.
		actionLink = obj.optString("action_link", null);
		// Both flags default to false when absent.
		test = Util.optBooleanValue(obj, "test", false);
		defaultActive = Util.optBooleanValue(obj, "default_active", false);
	}
}
