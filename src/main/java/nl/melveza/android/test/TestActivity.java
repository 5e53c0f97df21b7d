/*
 * Test screen that shows an editorial list with one banner placed in it. onCreate finds the list
 * view and creates a column layout manager and the handler. Each onResume builds an ad config with
 * a fixed placement id and four banner sizes. If the config is valid, it posts an update to the
 * handler that puts the banner at position 5 and attaches the adapter to the list.
 */
package nl.melveza.android.test;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.appnexus.opensdk.AdSize;

import java.util.ArrayList;
import java.util.List;

import app.content.PlacementElement;

import ads.view.AdViewConfig;

import editorial.EditorialLineAdapter;

import editorial.VMColumnLayoutManager;

import nl.melveza.android.base.VMActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class TestActivity extends VMActivity {

    private EditorialLineAdapter adapter;
    private ListView listView;
    private VMColumnLayoutManager adLoader = null;
    private boolean adsLoaded = false;

    private void loadAds() {

        // The four accepted banner sizes, each width by height.
        ArrayList<AdSize> adSizes = new ArrayList<AdSize>() {
            {
                add(new AdSize(300, 250));
                add(new AdSize(320, 240));
                add(new AdSize(320, 50));
                add(new AdSize(320, 100));
            }
        };
        final PlacementElement.AppNexusValue value = new PlacementElement.AppNexusValue(
                new AdViewConfig(10861000, adSizes));

        if (value.isValid()) {
            // update adapter on UI thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // No banner is placed and no adapter is attached while the adapter field is
                    // null.
                    if (adapter == null) {
                        return;
                    }
                    AdViewConfig cfg = value.appNexusPlacement;

                    if (cfg != null) {
                        adapter.setBannerPosition(5);
                        adapter.setBanner(cfg);
                    } else {
                        adapter.setBannerPosition(-1);
                    }
                    listView.setAdapter(adapter);
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558615);

        VertigoUI.getInstance().setActivity(this);

        Configuration config = getResources().getConfiguration();
        if (config != null) {
            Log.d("TestActivity", "[onCreate] fontScale=" + config.fontScale);
        }
        listView = (ListView) findViewById(2131362326);

        adLoader = new VMColumnLayoutManager(this, true);

        // Created here so the post in loadAds, which runs from onResume after onCreate, has a
        // handler to use.
        handler = new Handler();

    }

    @Override
    public void onResume() {
        super.onResume();
        loadAds();
    }
}
