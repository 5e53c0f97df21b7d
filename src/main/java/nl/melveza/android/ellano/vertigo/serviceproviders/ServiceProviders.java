/*
 * Shows the providers as plain text rows and opens a packages page for the tapped row.
 * onCreateView builds the list and starts loadData. The answer either shows an error or goes to
 * setUpList, which fills mPlatforms and the adapter in step so that a row's position indexes its
 * platform. onItemClick reads that platform and hands a new ServiceProviderPackages page to
 * ChangeEventsManager as a custom detail.
 */
package nl.melveza.android.ellano.vertigo.serviceproviders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderList;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import errors.ErrorResponse;

/**
 * Lists the TV providers (tv_providers) with their platforms. Tapping a platform opens its
 * packages page, where the user picks the standard and optional packages.
 */
public class ServiceProviders extends VMFragmentNoPreload implements AdapterView.OnItemClickListener {

    protected ListView mList = null;
    protected ArrayAdapter<String> mAdapter = null;
    /** The platform behind each row of the list. */
    protected final ArrayList<ServiceProvider> mPlatforms = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is not returned; this list takes its place as the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);

        mList = new ListView(inflater.getContext());
        mList.setBackgroundColor(0xffffffff);
        // The rows start below the detail screen's control bar, as the other pages' title bars (of the bar's height) let them.
        mList.setPadding(0, getResources().getDimensionPixelSize(2131165403), 0, 0);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mInnerView = mList;

        loadData();
        return mList;
    }

    protected void loadData() {
        // The spinner is hidden again in the callback, whatever type the answer has.
        setLoadingProgressVisibility(true);
        RequestManager.getInstance().getServiceProviderCollection(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object data) {
                setLoadingProgressVisibility(false);
                // An answer of any other type only hides the spinner and leaves the list as it
                // was.
                if (data instanceof ErrorResponse) {
                    VertigoUI.getInstance().showRestError((ErrorResponse) data, null, false);
                } else if (data instanceof ServiceProviderList) {
                    setUpList((ServiceProviderList) data);
                }
            }
        }, 3600L);
    }

    protected void setUpList(ServiceProviderList list) {
        // Both lists are cleared together, so a reload cannot leave rows pointing at the old
        // platforms.
        mPlatforms.clear();
        mAdapter.clear();
        for (ServiceProvider provider : list.providers) {
            // A provider without platforms is itself the platform whose packages are loaded.
            if (provider.packages == null || provider.packages.isEmpty()) {
                mPlatforms.add(provider);
                mAdapter.add(provider.title);
            } else {
                for (ServiceProvider platform : provider.packages) {
                    mPlatforms.add(platform);
                    // A provider with platforms gives one row per platform, labelled provider then
                    // platform, e.g. "A - B"; the provider itself gets no row of its own.
                    mAdapter.add(provider.title + " - " + platform.title);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceProviderPackages packagesPage = new ServiceProviderPackages();
        // position matches mPlatforms because setUpList adds to it and to the adapter in the same
        // order.
        packagesPage.setServiceProvider(mPlatforms.get(position));
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, packagesPage, getActivityUUID(), view, null);
    }
}
