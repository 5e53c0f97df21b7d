/*
 * Builds a text-only boarding glance: the base view, then a title styled with setStyleGrootKop and
 * given one vertical margin above it, followed by standard-styled body text.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.widget.LinearLayout;

public class BoardingLinearPlatformDetail extends GlanceBaseFragment
{
    public BoardingLinearPlatformDetail()
    {
        // Required empty public constructor
    }

    @Override
    protected void createView()
    {
        super.createView();

        mMainContentRoot.addView(mTitle);
        setStyleGrootKop(mTitle);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
        params.setMargins(0, getVerticalMargin(), 0, 0);

        mMainContentRoot.addView(mText);
        setStyleStandardText(mText);
    }
}
