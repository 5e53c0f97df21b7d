package app.trigger;

import java.util.ArrayList;

import app.step.TriggerStepBase;
import nl.mirofen.android.lib.models.triggers.VMComparatorType;
import nl.mirofen.android.lib.models.triggers.VMTriggerCondition;
import nl.mirofen.android.lib.models.triggers.VMValueType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A trigger with its conditions, read from a "trigger" entry of the trigger steps. Each condition
 * is an object {"type": value type code, "comparator": comparator code, "value": expected value};
 * conditions whose value type is unknown are left out.
 */
public class TriggerCondition extends TriggerStepBase {

    public TriggerCondition(JSONObject obj) {
        super(obj);

        JSONArray list = obj.optJSONArray("conditions");
        if (list != null) {
            ArrayList<VMTriggerCondition> parsed = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.optJSONObject(i);
                if (c == null) {
                    continue;
                }
                VMValueType valueType = VMValueType.fromCode(c.optString("type"));
                VMTriggerCondition condition = new VMTriggerCondition(valueType,
                        VMComparatorType.getComparatorTypeByCode(c.optString("comparator")), c.optString("value"));
                if (condition.isValid()) {
                    parsed.add(condition);
                }
            }
            conditions = parsed.toArray(new VMTriggerCondition[0]);
        }
    }

    /**
     * Null for a null object.
     */
    public static TriggerCondition fromJson(JSONObject obj) {
        return obj == null ? null : new TriggerCondition(obj);
    }
}
