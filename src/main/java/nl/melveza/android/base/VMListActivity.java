/*
 * ListActivity base that keeps the session manager and the application context from creation
 * onward. It also records the list's latest scroll position in fields that subclasses can read.
 */
package nl.melveza.android.base;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import nl.melveza.android.ellano.SessionManager;

public class VMListActivity extends ListActivity implements AbsListView.OnScrollListener
{
    protected SessionManager appSession = null;
    protected Fragment currentFragment = null;
    protected Context context = null;
    protected DrawerLayout drawerLayout = null;

    protected boolean loading = false;
    protected Handler handler = null;

    private boolean scrolling = false;
    protected int firstVisibleItem = 0;
    /**
     * Holds -1 until onScroll reports the first visible range.
     */
    protected int visibleItemCount = -1;

    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appSession = SessionManager.getInstance();

        this.context = getApplicationContext();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the latest visible range from each scroll callback; the total item count is not
        // stored.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    /**
     * Scroll state changes are not acted on here.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
