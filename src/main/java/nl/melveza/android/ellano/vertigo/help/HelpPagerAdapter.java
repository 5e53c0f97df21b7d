/*
 * Turns a HelpInfo into ViewPager pages. Each page is inflated from one layout, can be given a
 * minimum height, and is filled with the title, text and optional button for its index. A page
 * button carries its action tag as its view tag and sends clicks to the listener passed in, which
 * reads that tag. The hosting activity also looks up image resources and analytics paths by page
 * position.
 */
package nl.melveza.android.ellano.vertigo.help;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import nl.mirofen.ellano.R;
import nl.melveza.android.gui.SafeInflater;

public class HelpPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final HelpInfo info;
    /**
     * Applied only when above 0, and only to pages inflated after it is set.
     */
    private int minHeight = 0;

    public HelpPagerAdapter(Activity content, View.OnClickListener listener, HelpInfo info) {
        this.inflater = content.getLayoutInflater();
        this.info = info;
        this.clickListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page root itself as the key, so comparing by identity
        // matches each key to its view.
        return view == object;
    }

    @Override
    public int getCount() {
        return info.size;
    }

    public String getPagePath(int position) {
        // Pages are numbered from 1: with base path "x", position 0 gives "x/1" and position 2
        // gives "x/3".
        StringBuilder sb = new StringBuilder(info.basePath);
            sb.append("/");
            sb.append(String.valueOf(position + 1));
        return sb.toString();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View root = SafeInflater.inflateWithRetry(inflater, R.layout.help_item_root, container, false);

        // Min height for inner ?
        if (this.minHeight > 0) {
            LinearLayout inner = root.findViewById(R.id.inner_layout);
            inner.setMinimumHeight(this.minHeight);
        }

        container.addView(root);

        // The page is added to the container before binding, and the root is returned as the key
        // that destroyItem later removes.
        this.bindPage(root, position);

        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    public int getImageResource(int position) {
        // Positions at or past the page count return 0 instead of reading past the end of the
        // arrays.
        if (position < info.size)
            return info.imageIds[position];
        else return 0;
    }

    private void bindPage(View root, int position) {
        int titleId = info.titleIds[position];
        int textId = info.textIds[position];
        int buttonLabelId = info.buttonLabelIds[position];
        String actionTag = info.actionTags[position];

        TextView view = (TextView) root.findViewById(R.id.label);
        if (view != null) view.setText(titleId);

        view = root.findViewById(R.id.desc);
        if (view != null) view.setText(textId);

        Button button = root.findViewById(R.id.button);
        if (button != null) {
            // A label id of 0 means the page has no button, so it is hidden and its tag is
            // cleared. No action tag then remains on it for onClick to dispatch.
            if (buttonLabelId == 0) {
                button.setVisibility(View.GONE);
                button.setTag(null);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setTag(actionTag);
                button.setText(buttonLabelId);
                button.setOnClickListener(clickListener);
            }
        }
    }

    public void setMinPageHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
