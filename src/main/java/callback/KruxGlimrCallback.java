package callback;

import com.drasalor.kit.analytics.base.events.SectionView;
import com.drasalor.kit.analytics.krux.Krux;
import com.drasalor.kit.glimr.GlimrManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Hands Glimr's location tags to the Krux backend, as the custom parameters of a section view.
 */
public class KruxGlimrCallback implements GlimrManager.GlimrCallback {
    private final Krux krux;

    public KruxGlimrCallback(Krux krux) {
        this.krux = krux;
    }

    @Override
    public void onTags(Map<String, ArrayList<String>> tags) {
        if (tags.isEmpty()) {
            return;
        }
        SectionView event = new SectionView(null, null, null, false, 0, null, "glimr");
        for (Map.Entry<String, ArrayList<String>> tag : tags.entrySet()) {
            event.addCustomParameter(tag.getKey(), android.text.TextUtils.join(",", tag.getValue()));
        }
        try {
            krux.send(event);
        } catch (org.json.JSONException ignored) {
            // Krux's mappers build bundles, not JSON.
        }
    }
}
