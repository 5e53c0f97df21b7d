/*
 * Rebuilds the inherited steps list and updates the inherited triggers list from a JSON array of
 * entries tagged "step" or "trigger". When getStepCodes returns a list, only entries whose codes
 * appear in it are stored, and listed codes that never match are then removed from triggers. Steps
 * and triggers with a code already present replace the old entry at its index; new ones are
 * appended. Triggers are re-sorted by priority whenever any entry was accepted.
 */
package app.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.step.StepSetting;
import app.step.StepTriggerHolder;
import app.step.TriggerStepBase;
import conditions.TriggerCondition;
import nl.mirofen.android.lib.models.triggers.VMStepList;
import nl.mirofen.android.lib.models.triggers.VMTriggerList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriggerStepLoader extends StepTriggerHolder {


    /**
     * Keeps an existing step's position by replacing it at the same index, so reloading code "A"
     * at index 2 leaves it at index 2; unknown codes go to the end.
     */
    private void putStep(String code, StepSetting step) {
        int position = steps.indexOfCode(code);
        if(position > -1) {
            steps.remove(position);
            steps.add(position, step);
        } else {
            steps.add(step);
        }
    }

    @Override
    public void onArray(JSONArray data) {
        parseEntries(data);
    }

    @Override
    public void onObject(JSONObject data) {

    }

    public boolean parseEntries(JSONArray data) {
        boolean selectedChanged = false;

        // Read before steps is reset; null means no filter, so every parsed step and trigger is
        // stored.
        ArrayList<String> selected = getStepCodes();
        steps = new VMStepList();

        if(triggers == null) {
            triggers = new VMTriggerList();
        }

        if (data != null) {

            int len = data.length();

            for (int i = 0 ; i < len ; i++) {
                JSONObject entry = data.optJSONObject(i);
                if(entry == null)
                    continue;

                String type = entry.optString("type");
                if(type == null)
                    continue;

                if ("step".equalsIgnoreCase(type)) {
                    StepSetting setting = StepSetting.fromJson(entry.optJSONObject("value"));
                    if(setting == null)
                        continue;

                    String code = setting.getStepCode();

                    if(selected != null) {
                        if(selected.contains(code)) {
                            putStep(code, setting);
                            // Removing a matched code leaves only unmatched codes for the cleanup
                            // below, and makes a repeated code in the data count as unselected.
                            selected.remove(code);
                        }
                    } else {
                        putStep(code, setting);
                    }

                    // Set for any step that parses, even one not stored because of the filter.
                    selectedChanged = true;

                } else if ("trigger".equalsIgnoreCase(type)) {
                    TriggerStepBase trigger = TriggerCondition.fromJson(entry.optJSONObject("value"));
                    if(trigger == null)
                        continue;

                    // Triggers reporting themselves incomplete are dropped without touching the
                    // list.
                    if(!trigger.isComplete()) {
                        continue;
                    }

                    String key = entry.optString("key");
                    if(key == null)
                        continue;

                    if(selected != null) {
                        if (selected.contains(key)) {
                            putTrigger(key, trigger);
                            selected.remove(key);
                        } else {
                            // An unselected trigger leaves selectedChanged unchanged.
                            continue;
                        }
                    } else {
                        putTrigger(key, trigger);
                    }

                    selectedChanged = true;
                }
            }
        }

        // codes that were not found in the data are removed from the triggers
        if(selected != null) {
            // Whatever remains in selected was never found in the data, so those triggers are
            // removed.
            int numRemove = selected.size();
            for (int i = 0; i < numRemove; i++) {
                String removeCode = selected.get(i);
                if(removeCode == null)
                    continue;
                else {
                    triggers.remove(triggers.findByCode(removeCode));
                }
            }

        }

        if(selectedChanged) {
            sortTriggers();
        }

        return selectedChanged;
    }

    protected void sortTriggers() {
        Collections.sort(triggers, new Comparator<TriggerStepBase>() {
            @Override
            public int compare(TriggerStepBase o1, TriggerStepBase o2) {
                // Ascending priority: for priorities 2 and 5 this gives 2 - 5 = -3, so the
                // priority-2 trigger sorts first.
                return o1.getPriority() - o2.getPriority();
            }
        });
    }

    /**
     * Same replace-in-place or append rule as putStep, applied to triggers.
     */
    public void putTrigger(String code, TriggerStepBase step) {
        int position = triggers.indexOfCode(code);
        if(position > -1) {
            triggers.remove(position);
            triggers.add(position, step);
        } else {
            triggers.add(step);
        }
    }
}
