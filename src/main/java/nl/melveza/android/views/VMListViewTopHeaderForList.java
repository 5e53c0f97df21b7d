/*
 * Top header for a series list that supplies the base header with its title string and an "add
 * series" button, and gives header clicks no action.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.VMButton;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.VMListViewTopHeader;

public class VMListViewTopHeaderForList extends VMListViewTopHeader {
    public VMListViewTopHeaderForList(Context context) {
        super(context);
    }
    @Override
    protected void onHeaderClick(View v) {
    }
    @Override
    protected View getButtonView() {
        // The style is applied both as a theme wrapper and as the default style, so attributes
        // defined either way take effect.
        Button b = new VMButton(new ContextThemeWrapper(getContext(), R.style.Widget_App), null, R.style.Widget_App);
        b.setId(R.id.vm_add_series_button);
        b.setText(R.string.add_series);
        // The plus icon goes in the start slot, so it sits on the leading side in both
        // left-to-right and right-to-left layouts.
        Util.ViewHelper.setDrawablesRelativeCompat(b, R.drawable.ic_add_blue, 0, 0, 0);
        return b;
    }
    @Override
    protected int getTextResourceId() {
        return R.string.explore_series;
    }
}
