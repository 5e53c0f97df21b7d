package nl.mirofen.android.lib.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Tab host whose tabs are fragments. Switching tabs detaches the fragment of the old tab and
 * attaches (or first creates) the one of the new tab, with inAnimation and outAnimation as the
 * transaction's animations. The delegate hears of each switch before it happens.
 */
public class AnimatedFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    public static abstract class TabHostDelegate {
        public abstract void onTabSwitching();
    }

    /**
     * Gives each tab an empty content view; the fragments live in the container instead.
     */
    public static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public static final class TabInfo {
        public TabHost.TabSpec spec;
        public final String tag;
        public final Class<?> tabClass;
        public final Bundle args;
        public final View view;
        Fragment fragment;

        public TabInfo(String tag, Class<?> tabClass, Bundle args, View view) {
            this.tag = tag;
            this.tabClass = tabClass;
            this.args = args;
            this.view = view;
        }
    }

    /**
     * Animation resources for the fragment coming in and the one going out; 0 for none.
     */
    public int inAnimation = 0;
    public int outAnimation = 0;

    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabHostDelegate delegate;
    private OnTabChangeListener onTabChangeListener;
    private TabInfo activeTab;
    private boolean didSetup = false;

    public AnimatedFragmentTabHost(Context context) {
        super(context);
    }

    public AnimatedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    public void setTabHostDelegate(TabHostDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    /**
     * Tabs change fragments only once setup is done; marking it done shows the current tab.
     */
    public void setDidSetup(boolean didSetup) {
        this.didSetup = didSetup;
        if (didSetup) {
            switchTo(getCurrentTabTag());
        }
    }

    public void addTab(TabHost.TabSpec spec, Class<?> tabClass, Bundle args, View view) {
        spec.setContent(new DummyTabFactory(context));
        TabInfo info = new TabInfo(spec.getTag(), tabClass, args, view);
        info.spec = spec;
        // A fragment restored by the manager under this tag is taken over.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        tabs.add(info);
        addTab(spec);
    }

    @Override
    public void clearAllTabs() {
        super.clearAllTabs();
        tabs.clear();
        activeTab = null;
    }

    public Fragment getActiveFragment() {
        return activeTab == null ? null : activeTab.fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (didSetup) {
            switchTo(tabId);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTo(String tag) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (newTab == null || newTab == activeTab) {
            return;
        }
        if (delegate != null) {
            delegate.onTabSwitching();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (inAnimation != 0 || outAnimation != 0) {
            transaction.setCustomAnimations(inAnimation, outAnimation);
        }
        if (activeTab != null && activeTab.fragment != null) {
            transaction.detach(activeTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), newTab.tabClass.getName());
            newTab.fragment.setArguments(newTab.args);
            transaction.add(containerId, newTab.fragment, newTab.tag);
        } else {
            transaction.attach(newTab.fragment);
        }
        activeTab = newTab;
        transaction.commitAllowingStateLoss();
    }
}
