package app.embed;

import android.content.Context;
import android.view.View;

import app.content.TextPair;

/**
 * Builds the views of embedded social posts. Each type is a TextPair of a code and a display name;
 * getSocialHandler finds the type for a code.
 */
public abstract class SessionManager {

    public abstract View createView(Context context, TextPair type, String id);

    public abstract TextPair[] getTypes();

    /**
     * Case-insensitive match on the type code; null when no type has it.
     */
    public TextPair getSocialHandler(String code) {
        for (TextPair type : getTypes()) {
            if (type.first != null && type.first.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}
