/*
 * Holds step and trigger lists for a JSON callback. It creates each list empty on first access and
 * collects the codes of its steps.
 */
package app.step;

import android.text.TextUtils;

import java.util.ArrayList;

import json.callback.JsonCallback;

import nl.mirofen.android.lib.models.triggers.VMStepList;
import nl.mirofen.android.lib.models.triggers.VMTriggerList;

public abstract class StepTriggerHolder implements JsonCallback {
	protected VMStepList steps = null;
	protected VMTriggerList triggers = null;
	
	public ArrayList<String> getStepCodes() {
		// Returns null rather than an empty list when there are no steps. Steps with a null or
		// empty code are skipped, so the result can be shorter than steps.
		ArrayList<String> ret = null;
		if (steps != null && steps.size() > 0) {
			String code;
			ret = new ArrayList<String>();
			
			for (int i = 0, sz = steps.size(); i < sz; ++i) {
			  code = steps.get(i).getStepCode();
				if (!TextUtils.isEmpty(code)) {
          ret.add(code);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Lazy creation returns the same list on every call, so callers can add to it.
	 */
	public VMStepList getSteps() {
		if (steps == null) {
			steps = new VMStepList();
		}
		return steps;
	}
	
	public VMTriggerList getTriggers() {
		if (triggers == null) {
			triggers = new VMTriggerList();
		}
		
		return triggers;
	}
}
