package collectable;

import nl.mirofen.android.lib.models.content.VMCollectable;

/**
 * A view that shows (part of) a collectable and refreshes from it; false when it has nothing to
 * show.
 */
public interface CollectablePanel {
    boolean updateFromCollectable(VMCollectable collectable);
}
