package nl.melveza.android.ellano.vertigo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;

import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.NavigationItemView;
import nl.melveza.android.ellano.R;

/**
 * A navigation entry that builds its text and icon views lazily and keeps them for reuse.
 */
public abstract class NavigationItemSet {

    protected Context context = null;
    protected Bundle bundle = null;
    protected NavigationItemView textItemView = null;
    protected NavigationItemView iconItemView = null;

    /**
     * -1 means nothing is selected.
     */
    protected int selectedPosition = -1;

    /**
     * The panel's index in the tab host, set by VertigoUI.findTabFragment; -1 until then.
     */
    protected int tabIndex = -1;

    public NavigationItemSet(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    public abstract Class<?> getTargetClass();
    public abstract String getSubtitle2();
    public abstract String getDescription();
    public abstract String getLabel();
    public abstract int getIconResource();
    public abstract VMAccessLevel getAccessLevel();

    /**
     * Same as the text view outside a header, so this call also clears any highlight.
     */
    public NavigationItemView getItemView(int color)
    {
        return getTextItemView(color, false);
    }

    /**
     * Label and color are applied only when the view is first built, and a different color on
     * later calls is ignored. The highlight is updated on every call.
     */
    public NavigationItemView getTextItemView(int color, boolean isInHeader) {

        if (this.textItemView == null) {

            this.textItemView = new NavigationItemView(this.context, R.layout.navigation_item, R.id.navigation_item_label, R.id.navigation_item_subtitle);
            this.textItemView.setText(getLabel(), color);
        }

        this.textItemView.setHighlited(isInHeader);

        return this.textItemView;
    }

    /**
     * The icon is tinted by multiplying its pixels with the color. Like the text view, it is built
     * once, so later colors have no effect.
     */
    public NavigationItemView getIconItemView(int color) {

        if (this.iconItemView == null) {

            this.iconItemView = new NavigationItemView(this.context, R.layout.navigation_item, R.id.navigation_item_label, R.id.navigation_item_subtitle);
            this.iconItemView.setIcon(getIconResource(), new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            this.iconItemView.setText(getLabel(), color);
        }

        return this.iconItemView;
    }

    /**
     * The panel's id in the user's menu order (prefs userTabMenuOrder).
     */
    public String getTag() {
        return getSubtitle2();
    }

    /**
     * The start of the action URLs this panel handles, e.g. /panel/settings.
     */
    public String getUrlPrefix() {
        return getDescription();
    }

    public Class<?> getFragmentClass() {
        return getTargetClass();
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    /**
     * The tab host's indicator of this panel: its label. It is a view of its own, as the tab host
     * holds it apart from the tab bar.
     */
    public NavigationItemView createNavigationView(int color) {
        return getTextItemView(color, false);
    }

    /**
     * The tab bar's view of this panel: its icon and label, built on the first call.
     */
    public NavigationItemView getNavigationView(int color) {
        return getIconItemView(color);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
