/*
 * Builds step settings from JSON. fromJson reads the step code, glance code, avatar name, title
 * and text, and rejects the object if any of them is empty. It then converts the glance and avatar
 * names and parses the result and button arrays. A no-argument constructor makes a generated step
 * with a fixed code instead.
 */
package app.step;

import android.text.TextUtils;

import nl.mirofen.android.lib.models.glances.VMGlanceType;

import org.json.JSONArray;
import org.json.JSONObject;

import app.boarding.ActionLinksResult;
import app.boarding.Avatar;
import app.boarding.ResultInfo;

public class StepSetting extends StepBase {
	/**
	 * True whenever the step code is "generated_step", whether it came from the no-argument
	 * constructor or from JSON carrying that code.
	 */
	private boolean generated = false;
	
	protected Runnable pendingAction = null;
	
	public StepSetting() {
		stepCode = "generated_step";
		generated = true;
	}
	
	public void parseButtons(JSONArray arr) {
		// Clearing first means a null array leaves buttons null instead of keeping an earlier
		// value.
		buttons = null;
		
		if (arr != null) {
			int sz = arr.length();
			buttons = new ResultInfo[sz];
			JSONObject obj;
			
			for (int i = 0; i < sz; ++i) {
				// optJSONObject gives null for an entry that is not an object, and that null is
				// passed on; the array keeps the input length.
				obj = arr.optJSONObject(i);
				buttons[i] = ResultInfo.fromJson(obj);
			}
		}
	}

	public void setButtons(ResultInfo[] buttons) {
	  this.buttons = buttons;
	}

	/**
	 * Same pattern as parseButtons: a null array clears results, and each entry goes to
	 * ActionLinksResult.fromJson.
	 */
	public void parseResults(JSONArray arr) {
		results = null;
		
		if (arr != null) {
			int sz = arr.length();
			results = new ActionLinksResult[sz];
			JSONObject obj;
			
			for (int i = 0; i < sz; ++i) {
				obj = arr.optJSONObject(i);
				results[i] = ActionLinksResult.fromJson(obj);
			}
		}
	}
	
	public static StepSetting fromJson(JSONObject obj) {
		StepSetting s = null;
		
		if (obj != null) {
			String 	code = obj.optString("step_code"),
					glance = obj.optString("glance_code"),
					avatarType = obj.optString("avatar_type"),
					title = obj.optString("title"),
					text = obj.optString("text");
			// Defaults to false when the key is missing.
			boolean closeButton = obj.optBoolean("close_button", false);
			JSONArray 	results = obj.optJSONArray("step_results"),
						buttons = obj.optJSONArray("buttons");
			
			// optString returns "" for a missing key, so any missing one of these five fields
			// makes the method return null. step_results and buttons are optional.
			if (!(TextUtils.isEmpty(code) || TextUtils.isEmpty(glance) || TextUtils.isEmpty(avatarType) || TextUtils.isEmpty(title) || TextUtils.isEmpty(text))) {
				s = new StepSetting(code, glance, avatarType, title, text, closeButton);
				s.parseResults(results);
				s.parseButtons(buttons);
			}
		}
		
		return s;
	}
	
	public ResultInfo[] getButtons() {
		return buttons;
	}

  public boolean isCloseButton2() {
    return closeButton;
  }
	
	public boolean isGenerated() {
		return generated;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[VMStepSettingBase ");
		s.append("stepCode=").append(stepCode);
		s.append(", glanceCode=").append(glanceType);
		s.append(", avatarType=").append(avatarType);
		
		// Title and text are shown only when non-empty.
		if (!TextUtils.isEmpty(title)) {
			s.append(", title=").append(title);
		}
		
		if (!TextUtils.isEmpty(text)) {
			s.append(", text=").append(text);
		}
		
		s.append("]");
		return s.toString();
	}
	
	public StepSetting(String code, String glanceCode, String avatarName, String title, String text, boolean closeButton) {
		super();
		this.stepCode = code;
		this.glanceType = VMGlanceType.getGlanceType(glanceCode);
		this.avatarType = Avatar.fromName(avatarName);
		
		this.title = title;
		this.text = text;
		this.closeButton = closeButton;
		
		// code must be non-null here; fromJson only calls this after checking that code is not
		// empty.
		this.generated = code.equals("generated_step");
	}
}
