package conditions;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.step.AppVersion;
import app.step.TriggerStepBase;
import app.support.UsageStats;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.mgr.ProfileManager;
import nl.mirofen.android.lib.models.triggers.VMComparatorType;
import nl.mirofen.android.lib.models.triggers.VMTriggerCondition;
import nl.mirofen.android.lib.models.triggers.VMValueType;
import nl.mirofen.ellano.EllaNoApp;

/**
 * A trigger of the triggersteps list: it fires its action link once all its conditions hold for
 * the current usage statistics, user and app version (and, for a "userTap" condition, the button
 * just tapped). JSON: the TriggerStepBase fields plus
 * "conditions": [{"type": "totalSessionStarts", "comparator": "greaterOrEqual", "value": "1"}].
 */
public class TriggerCondition extends TriggerStepBase {

    public TriggerCondition(JSONObject obj) {
        super(obj);
        List<VMTriggerCondition> list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("conditions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                VMValueType type = c == null ? null : VMValueType.fromCode(c.optString("type"));
                if (type != null) {
                    VMTriggerCondition condition = new VMTriggerCondition(type,
                            VMComparatorType.getComparatorTypeByCode(c.optString("comparator")), c.optString("value"));
                    if (condition.isValid() && condition.comparator != null) {
                        list.add(condition);
                    }
                }
            }
        }
        conditions = list.toArray(new VMTriggerCondition[0]);
    }

    /** The trigger, or null when the JSON lacks its code, conditions or action link. */
    public static TriggerCondition fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        TriggerCondition trigger = new TriggerCondition(obj);
        return trigger.isComplete() ? trigger : null;
    }

    /** A deferrable trigger waits for its own delay, so it is not pushed back by another one. */
    public boolean isDeferrable() {
        return delay > 0;
    }

    /** True when one of the conditions is a tap on the button with this code. */
    public boolean matchesUserTap(String code) {
        for (VMTriggerCondition condition : conditions) {
            if (condition.valueType.type == VMValueType.ObjectValueType.USER_TAP && condition.matches(code)) {
                return true;
            }
        }
        return false;
    }

    /** True when every condition holds; userTap is the button just tapped, or null. */
    public boolean matches(String userTap) {
        for (VMTriggerCondition condition : conditions) {
            Object current = currentValue(condition.valueType, userTap);
            if (current == null || !condition.matches(current)) {
                return false;
            }
        }
        return conditions.length > 0;
    }

    private static Object currentValue(VMValueType valueType, String userTap) {
        UsageStats usage = UsageStats.getInstance();
        VMUser user = ProfileManager.getInstance().getUser();
        switch (valueType.type) {
            case SESSION_STARTS: return usage.getSessionStarts();
            case VERSION_STARTS: return usage.getVersionSessionStarts();
            case DETAIL_OPENED: return usage.getDetailsOpened();
            case USAGE_TIME: return (double) usage.getTotalUsageTime();
            case VERSION_USAGE_TIME: return (double) usage.getVersionUsageTime();
            case CURRENT_TIME: return System.currentTimeMillis() / 1000L;
            case USER_TAP: return userTap;
            case STATISTIC: return usage.getStatistics().getLongValue2(valueType.code);
            case ACCESS_LEVEL: return user == null ? null : user.accessLevel;
            case APP_VERSION: return AppVersion.parse(appVersion(EllaNoApp.getInstance()));
            default: return null;
        }
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
