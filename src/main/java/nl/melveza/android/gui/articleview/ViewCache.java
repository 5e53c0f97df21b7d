package nl.melveza.android.gui.articleview;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps views that are costly to build (the advertorial panels) under an id, so they are reused
 * instead of being built again. Only the main thread uses it.
 */
public final class ViewCache {

    private static ViewCache instance = null;

    private final SparseArray<View> views = new SparseArray<>();

    public static ViewCache getInstance() {
        if (instance == null) {
            instance = new ViewCache();
        }
        return instance;
    }

    public View get(int id) {
        return views.get(id);
    }

    public void put(int id, View view) {
        views.put(id, view);
    }
}
