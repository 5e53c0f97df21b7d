/*
 * A listener base, not itself an androidx Fragment, that gives subclasses empty handlers for item
 * clicks, view clicks and TimedValueAnimator callbacks. It also gives them protected host fields
 * (activity, fragment, resources) for a subclass to fill in. onViewCreated is a hook for
 * subclasses that bind their views.
 */
package detail;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import nl.melveza.android.base.TimedValueAnimator;

public class BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TimedValueAnimator.Listener {

    /**
     * Follows the beta flag of the app configuration.
     */
    public static final boolean debug = AppConfig.IS_BETA;

    /**
     * Null until a subclass assigns the host, so base code must not read activity or resources
     * before then.
     */
    protected Activity activity = null;
    protected Fragment fragment = null;
    protected boolean visible = false;
    protected Resources resources = null;
    protected boolean enabled = false;

    public BaseFragment() {
        this.activity = null;
        this.resources = null;
    }

    public void onViewCreated(View view) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onStarted(TimedValueAnimator animator) {
    }

    @Override
    public void onTick(TimedValueAnimator animator) {
    }

    @Override
    public void onFinished(TimedValueAnimator animator) {
    }
}
