package nl.zallevel.player.drawable;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * This drawable is a subclass of StateListDrawable.
 * <br/>You may choose to have a different colorfilter for the same drawable in different states.
 */
public class FilterableStateListDrawable extends StateListDrawable {

    /**
     * A value of -1 means no child is selected.
     */
    private int _currentIndex = -1;
    /**
     * This counts children added through addState and serves as the index of the next child.
     */
    private int _childrenCount = 0;
    private SparseArray<ColorFilter> _filterMap;

    public FilterableStateListDrawable() {
        super();
        _filterMap = new SparseArray<>();
    }

    /**
     * An index without a filter, including -1, yields null, which clears the filter.
     */
    private ColorFilter _getColorFilterForIndex(int newIndex) {
        return _filterMap != null ? _filterMap.get(newIndex) : null;
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        _childrenCount++;
    }

    /** override needed to support colorfilter and individual state drawables */
    @Override
    public boolean selectDrawable(int newIndex) {
        // update if index changed only.
        if (_currentIndex != newIndex) { setColorFilter(_getColorFilterForIndex(newIndex)); }

        final boolean propagate = super.selectDrawable(newIndex);

        if (getCurrent() != null) {
            // On a failed selection the previous index is kept, so its filter can be restored.
            _currentIndex = propagate ? newIndex : _currentIndex;

            // update if failed to select.
            if (!propagate) { setColorFilter(_getColorFilterForIndex(_currentIndex)); }
        } else {

            // no need to hold over.
            _currentIndex = -1;
            // With no current child, the filter is cleared.
            setColorFilter(null);
        }

        return propagate;
    }

    /**
     * Adds a state with its drawable and a colorfilter that is applied while that state is selected.
     * <p>
     * The filters are stored in a SparseArray keyed by the index of the added child.
     *
     * @param drawableStateIndex
     *        the state set for this drawable
     * @param childSource
     *        the child drawable to add
     * @param colorFilter
     *        a 'ColorFilter' for this drawable state
     */
    public void addState(int[] drawableStateIndex, Drawable childSource, ColorFilter colorFilter) {

        // fetch upcoming id.
        int ix = _childrenCount;

        /* Add the original child */
        addState(drawableStateIndex, childSource);

        /* Add colorfilter for this index */
        _filterMap.put(ix, colorFilter);
    }
}
