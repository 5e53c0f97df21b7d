/*
 * Loads one provider's package list by id and shows it as a standard section, where at most one
 * row is chosen with radio buttons, and an optional section of checkboxes; the user's choice is
 * then saved as their channel preferences. setServiceProvider or setPackageID supply the id,
 * loadData fetches the package, and its response goes to setUpList, which builds a sectioned
 * adapter from the two inner adapters. The inner adapters and the fragment share mSelectedRadio
 * and mFlagChange, and activateSubmitButton reads them to refresh the summary text, the control
 * bar and the Save button. Save stores new prefs after a confirmation dialog; Cancel rebuilds the
 * selection from the stored prefs.
 */
package nl.melveza.android.ellano.vertigo.serviceproviders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import app.step.StepBase;

import java.util.ArrayList;

import app.ui.adapter.ArraySectionedAdapter;
import app.config2.ConfigStore;
import app.content.Setting;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.models.serviceprovider.ServicePackage;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderPackage;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;
import errors.ErrorResponse;
import device.DeviceUtils;
import image.ImageSource;

public class ServiceProviderPackages extends VMFragmentNoPreload {

    private static final String TAG = "ServiceProviderPkgs";

    protected LinkingListView mList = null;
    protected ArraySectionedAdapter mAdapter = null;
    protected StandardPackagesAdapter standardAdapter;
    protected OptionalPackagesAdapter optionalAdapter;

    /**
     * Icon source for the header and the standard rows; it is assigned at the end of loadData, so
     * it stays null until a load has started.
     */
    protected ImageSource mImageLoader;

    /**
     * Zero means no package yet: onCreateView only loads when the id is positive.
     */
    protected int mPackageId = 0;
    /**
     * Package from the latest successful load; Save copies its provider, platform fields and
     * channel list into the new prefs.
     */
    protected ServiceProviderPackage mServiceProviderPackage;

    protected Button mCancel;
    protected Button mSave;

    // the following group of variables are related
    protected int mSelectedRadio = -1;
    /**
     * Set to true by any tap on a radio or checkbox row; while true, activateSubmitButton hides
     * the controls and highlights the title bar.
     */
    protected boolean mFlagChange = false;
    // end of group
    protected ProviderChangedCallback mProviderChangedCallBack;
    protected ServiceProvider mServiceProvider = null;
    /**
     * The user's stored prefs for mServiceProvider; both adapters seed their initial selection
     * from it, and resetPage restores from it.
     */
    protected ServiceProviderChannelPrefs mServiceProviderChannelPrefs;

    protected TextView headerText;
    protected SimpleDraweeView headerIcon;
    protected TextView mHeaderInfoText;
    private TextView mHeader;

    /**
     * Receives the provider title and the number of optional packages ticked when a save is
     * confirmed.
     */
    public interface ProviderChangedCallback {
        public void onProviderChanged(String title, int optSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_service_package_providers, container, false);
        mTitleBar = (VMTitleBar) rootView.findViewById(R.id.title);
        mInnerView = rootView.findViewById(R.id.body);

        if (mTitleBar != null) {
            mTitleBar.setCollectable(null);
            setNarrowDetailWidth(R.id.body);
        }


        initialiseSwooshInView(rootView);

        mList = (LinkingListView) rootView.findViewById(android.R.id.list);
        mList.setDividerHeight(0);
        mList.setOnScrollListener(this);

        mHeader = (TextView) rootView.findViewById(R.id.header);

        headerIcon = (SimpleDraweeView) rootView.findViewById(R.id.icon);
        headerIcon.setActualImageResource(R.drawable.placeholder_channel_logo);

        headerText = (TextView) rootView.findViewById(R.id.header_text);

        mHeaderInfoText = (TextView) rootView.findViewById(R.id.header_info_text);

        // Read here, before any load response, so the adapters built in setUpList can preselect
        // the stored packages.
        mServiceProviderChannelPrefs = ProfileManager.getInstance().getUser().getProviderPrefs(mServiceProvider);

        // Inside a parallax pager, the list and the inner layout pass their scrolling to the
        // pager.
        if (mParallaxPager != null) {
            mList.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            ((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            setInternalScroller(mList);
        }

        // Controls start visible; they are hidden only while a change is pending.
        mShowControls = true;
        toggleControls(mShowControls);

        mCancel = TvGuideViewUtil.createAltStyledButton(getContext(), R.id.detail_title_bar_left_button, R.string.cancel);
        mCancel.setText(R.string.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPage();
            }
        });
        mSave = TvGuideViewUtil.createAltStyledButton(getContext(), R.id.detail_title_bar_right_button, R.string.save);
        mSave.setText(R.string.save);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
        mTitleBar.addLeftButton(mCancel, padding);
        mTitleBar.addRightButton(mSave, padding);
        // Save stays disabled until a standard package is selected, because the confirm handler
        // needs a selected row.
        mSave.setOnClickListener(mButtonResetClickListener);
        mSave.setEnabled(false);
        // With no id yet, nothing loads here; a later setPackageID loads because mTitleBar is set
        // by then.
        if (mPackageId > 0) {
            loadData();
        }

        // analytics
        VMAnalytics.getInstance().trackScreenView(getActivity(), "/instellingen/pakketten");
        VMAnalytics.getInstance().sendPageInfo("pakketten", VMAnalytics.PageType.OTHER, "instellingen", null, null);

        return rootView;
    }

    /**
     * Discards pending edits without reloading: the radio index and checkbox states are derived
     * again from mServiceProviderChannelPrefs. restoreSelection also calls activateSubmitButton,
     * so the summary and Save state follow the restored selection.
     */
    public void resetPage() {
        mFlagChange = false;
        if (standardAdapter != null) standardAdapter.restoreSelection();
        if (optionalAdapter != null) optionalAdapter.updateCheckedStates();
        toggleControls(true);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Keeps the header view in step with the section of the first visible row.
        updateItemHeader(firstVisibleItem, mList, mAdapter, mHeader);
    }


    /*
        UI EVENT HANDLING
     */

    public void activateSubmitButton() {
        // With no standard package chosen there is nothing to summarise, so the pending flag is
        // cleared and the summary hidden. Otherwise the summary counts the ticked optional
        // packages: with standard row 1 chosen and checkedStates [true, false, true], it shows row
        // 1's title with a count of 2.
        if (mSelectedRadio < 0) {
            mFlagChange = false;
            mHeaderInfoText.setVisibility(View.GONE);
        } else {
            if (standardAdapter != null) {

                ServicePackage standardPackage = (ServicePackage) standardAdapter.getItem(mSelectedRadio);

                int pkgsSelected = 0;
                if (optionalAdapter != null) {
                    if (optionalAdapter.checkedStates != null) {
                        for (int i = 0, size = optionalAdapter.checkedStates.size(); i < size; i++) {
                            if (optionalAdapter.checkedStates.get(i) == true) {
                                pkgsSelected++;
                            }
                        }
                    }
                }

                mHeaderInfoText.setText(ServiceProviderChannelPrefs.stringify(mContext, standardPackage.title, pkgsSelected));
                mHeaderInfoText.setVisibility(View.VISIBLE);
            }
        }
        // A pending change puts the page into edit mode (controls hidden); no pending change shows
        // them again.
        if (mFlagChange) {
            mShowControls = false;
            toggleControls(false);
        } else {
            mShowControls = true;
            toggleControls(true);
        }
        // Save depends only on a standard package being selected, not on mFlagChange, so a
        // selection restored from stored prefs already enables it.
        if (mSelectedRadio > -1) {
            mSave.setEnabled(true);
        } else {
            mSave.setEnabled(false);
        }
    }


    /**
     * Handler for Save: asks for confirmation, then builds and applies new channel prefs from the
     * current selection.
     */
    private View.OnClickListener mButtonResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A tap that arrives while the fragment is leaving is ignored, since the dialog and
            // the later page close need a live fragment.
            if (isDetached() || isRemoving()) return;

            // No standard package selected means nothing to save; the button is disabled in that
            // state anyway.
            if (mSelectedRadio > -1) {
                final ServicePackage p = (ServicePackage) standardAdapter.getItem(mSelectedRadio);
                // The matcher is called with the dialog's result id; only "ok" saves, and any
                // other result leaves the prefs unchanged.
                GlanceDialogs.showDialog("confirm", R.drawable.ic_launcher, mResources.getString(R.string.channel_prefs_dialog_actualize_title), mResources.getString(R.string.channel_prefs_dialog_actualize_msg), mResources.getString(R.string.a_glance_ok), mResources.getString(R.string.a_glance_cancel), new StepBase.StringMatcher() {
                    @Override
                    public boolean matches(String resultId, String data) {
                        if (resultId.equals("ok")) {
                            // Initialize new Channel Prefs
                            ServiceProviderChannelPrefs sp = new ServiceProviderChannelPrefs();

                            // Fill in List of Selected Channels
                            ServicePackage p = (ServicePackage) standardAdapter.getItem(mSelectedRadio);
                            // ArrayList.clone is a shallow copy: the prefs get their own list, but
                            // the elements are shared with the package.
                            sp.channels = (ArrayList) mServiceProviderPackage.channels.clone();
                            // The provider comes from the package's provider fields, while
                            // providerPlatform is built from the package itself, so its id is the
                            // package id that setUpList later compares against.
                            sp.provider = new ServiceProvider(mServiceProviderPackage.provider.id, mServiceProviderPackage.provider.title,
                                    mServiceProviderPackage.provider.can, mServiceProviderPackage.provider.icon, mServiceProviderPackage.provider.iconHash);
                            sp.providerPlatform = new ServiceProvider(mServiceProviderPackage.id, mServiceProviderPackage.title, mServiceProviderPackage.can, mServiceProviderPackage.icon, mServiceProviderPackage.iconHash);
                            // A copy, so the stored prefs do not share the adapter's package
                            // object.
                            sp.standardPackages = (ServicePackage) p.copy();

                            // put selected option packages in new prefs
                            int pkgsSelected = 0;
                            // Optional packages are added in checkedStates order, and the same
                            // count is passed to the callback.
                            sp.optionalPackages = new ArrayList<ServicePackage>();
                            if (optionalAdapter != null) {
                                if (optionalAdapter.checkedStates != null) {
                                    for (int i = 0, size = optionalAdapter.checkedStates.size(); i < size; i++) {
                                        if (optionalAdapter.checkedStates.get(i) == true) {
                                            ServicePackage o = (ServicePackage) optionalAdapter.getItem(i);
                                            sp.optionalPackages.add((ServicePackage) o.copy());
                                            pkgsSelected++;
                                        }
                                    }
                                }
                            }

                            // The prefs are saved before the callback, closing the page and the
                            // change broadcast, so listeners read the new prefs.
                            // The chosen platform is kept under its code, where the stored prefs look it up.
                            ContentManager.getInstance().saveServiceProvider(mContext, sp.providerPlatform);
                            // Applies the new prefs to the current user; the listeners notified
                            // below read these values.
                            ProfileManager.getInstance().getUser().applyChannelPrefs(mContext, sp);

                            // notify user of change and close up detail view
                            if (mProviderChangedCallBack != null) {
                                mProviderChangedCallBack.onProviderChanged(mServiceProviderPackage.provider.title, pkgsSelected);
                            }

                            // Closes the page only when it is hosted by a DetailActivity; under
                            // any other host the page stays open after saving.
                            if (mActivity instanceof DetailActivity) {
                                ((DetailActivity) mActivity).pageBackOrClose();
                            }

                            // notify other fragments of change
                            ChangeEventsManager.getInstance().notifyProvidersModified();

                            // track package change with analytics
                            AnalyticsTracker.getInstance().trackLinearPackage(sp.providerPlatform.title);
                        }
                        // Returns false for every result, "ok" included.
                        return false;
                    }
                });
            }
        }
    };

    /**
     * Clears the selection for the new id. If the view exists (mTitleBar set), the UI is refreshed
     * and the package loaded at once; otherwise onCreateView loads it.
     */
    public void setPackageID(int id) {
        if (DEBUG)
            new StringBuilder().append("[setPackageID(").append(id).append(")]");
        mPackageId = id;
        mSelectedRadio = -1;
        if (mTitleBar != null) {
            activateSubmitButton();
            loadData();
        }
    }

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    public void setCallBackProviderChanged(ProviderChangedCallback callback) {
        mProviderChangedCallBack = callback;
    }

    /**
     * show=false is edit mode: linking is disabled on the inner layout and the list, the title bar
     * is highlighted, and the host's detail controls and control bar are hidden. The method uses
     * mList and mTitleBar, so it expects onCreateView to have run.
     */
    @Override
    public void toggleControls(boolean show) {
        if (DEBUG)
            new StringBuilder().append("[toggleControls(").append(String.valueOf(show)).append(")]");
        if (mInnerView != null) {
            ((LinkingRelativeLayout) mInnerView).setDisableLinking(!show);
        }
        mList.setDisableLinking(!show);
        if (mActivity instanceof VMDetailControls.DetailControlsListener) {
            ((VMDetailControls.DetailControlsListener) mActivity).toggleControls(show);
        }
        mTitleBar.setHighlighted(!show);
        toggleControlBar(show);
    }

    /*
        DATA LOADING AND UI GENERATION
     */

    protected long mTTL = 0;

    /**
     * Gets the cache lifetime for the provider request from the providers-request cache settings.
     * Tablets use the wifi interval and other devices the cell interval; the value is scaled by
     * 1000, so 300 gives 300000. With no settings the TTL stays 0.
     */
    protected void initializeTTL() {
        mTTL = 0;
        ConfigStore settings = ContentManager.getSettings();
        if (settings != null) {
            Setting.CacheSettings cs = settings.getProvidersRequest();
            Integer cacheInterval = DeviceUtils.isTablet(EllaNoApp.getInstance()) ? cs.wifiCacheInterval : cs.cellCacheInterval;
            mTTL = (long) cacheInterval.intValue();
            mTTL *= 1000L;
        }
        if (DEBUG)
            new StringBuilder().append("[initializeTTL] TTL=").append(mTTL);
    }

    /**
     * Shows the loading indicator and requests the package for mPackageId with the current TTL. An
     * ErrorResponse is shown as a REST error; any other response is cast to the package and passed
     * to setUpList.
     */
    protected void loadData() {
        if (DEBUG)
            new StringBuilder().append("[loadData] packageId=").append(mPackageId);

        setLoadingProgressVisibility(true);
        initializeTTL();
        RequestManager.getInstance().getServiceProviderPackage(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object data) {
                setLoadingProgressVisibility(false);
                if (data instanceof ErrorResponse) {
                    VertigoUI.getInstance().showRestError((ErrorResponse) data, null, false);
                } else {
                    setUpList((ServiceProviderPackage) data);
                }
            }
        }, mPackageId, mTTL);

        mImageLoader = EllaNoApp.getInstance().getChannelsCache();
    }


    /**
     * Sets both the provider and the package id but does not load; set it before onCreateView so
     * the prefs lookup and the first load both use it.
     */
    public void setServiceProvider(ServiceProvider serviceProvider) {
        mServiceProvider = serviceProvider;
        mPackageId = serviceProvider.id;
    }


    /**
     * Does nothing for a null package or when there is no context. It stores the package, fills
     * the header, and shows the stored summary only when the stored platform id equals this
     * package's id.
     */
    protected void setUpList(ServiceProviderPackage pkg) {
        if ((pkg != null) && (mContext != null)) {
            mServiceProviderPackage = pkg;

            // save the service providers package
            ContentManager.getInstance().saveServicePackages(mContext, mServiceProviderPackage);

            moveSwooshToListView(mList);

            headerText.setText(mServiceProviderPackage.title);

            if (mServiceProviderChannelPrefs != null) {
                ServiceProvider serviceProvider = mServiceProviderChannelPrefs.providerPlatform;
                if (serviceProvider != null && serviceProvider.id == pkg.id) {
                    mHeaderInfoText.setText(mServiceProviderChannelPrefs.stringify(mContext));
                    mHeaderInfoText.setVisibility(View.VISIBLE);
                }
            }
            headerIcon.setImageURI(GuiLayoutHelper.IconPaths.resolve(mServiceProviderPackage.icon), mImageLoader);

            // A new sectioned adapter per load, so rows from a previous package do not remain.
            mAdapter = new ArraySectionedAdapter(mContext, R.layout.cell_section_header);

            // Row 0 and rows 1 to n (n standard packages) map to section 0. With 3 standard and 2
            // optional packages, rows 0 to 3 go to section 0, the offset is 4, and rows 4 and 5 go
            // to section 1.
            mAdapter.resetPositionMap();
            mAdapter.mapPosition(0, 0);
            for (int i = 0; i < mServiceProviderPackage.standardPackages.size(); i++)
                mAdapter.mapPosition(i + 1, 0);
            // Cleared first, so checkboxes from a previous package are not counted when this
            // package has no optional section.
            optionalAdapter = null;
            // The constructor may call activateSubmitButton while optionalAdapter is still null,
            // so the first summary counts zero optional packages.
            standardAdapter = new StandardPackagesAdapter(mServiceProviderPackage.standardPackages, mContext);
            mAdapter.addSection(getString(R.string.channel_prefs_package_standard), standardAdapter);

            // The optional section is added only when both lists are non-empty.
            if (mServiceProviderPackage.standardPackages.size() > 0 && mServiceProviderPackage.optionalPackages.size() > 0) {
                int offset = mServiceProviderPackage.standardPackages.size() + 1;
                for (int i = 0; i < mServiceProviderPackage.optionalPackages.size(); i++)
                    mAdapter.mapPosition(i + offset, 1);
                // mAdapter must already exist here, because this constructor calls
                // notifyDataSetChanged on it.
                optionalAdapter = new OptionalPackagesAdapter(mServiceProviderPackage.optionalPackages, mContext);
                mAdapter.addSection(getString(R.string.channel_prefs_package_optional), optionalAdapter);
            }

            mList.setAdapter(mAdapter);
        }
    }

    /*
        ADAPTERS
     */

    public class StandardPackagesAdapter extends BaseAdapter {

        private ArrayList<ServicePackage> packages = null;
        protected Context context = null;
        /**
         * One slot per package, null until that row is drawn; the click handlers and
         * restoreSelection check or uncheck through these slots.
         */
        private ArrayList<RadioButton> radioButtons;

        /**
         * Preselects the package whose id matches the stored standard package and calls
         * activateSubmitButton for each match.
         */
        public StandardPackagesAdapter(ArrayList<ServicePackage> packages, Context context) {
            super();
            this.packages = packages;
            this.context = context;
            radioButtons = new ArrayList<RadioButton>();

            // determine which item is to be marked as default
            for (int i = 0; i < this.packages.size(); i++) {
                // init if settings not already set
                if (mServiceProviderChannelPrefs != null) {
                    if (mServiceProviderChannelPrefs.standardPackages != null) {
                        if (this.packages.get(i).id == mServiceProviderChannelPrefs.standardPackages.id) {
                            mSelectedRadio = i;
                            activateSubmitButton();
                        }
                    }
                }
                // Every position gets a slot up front, so getView can call set(position) without
                // going out of range.
                radioButtons.add(null);
            }
        }

        /**
         * Sets mSelectedRadio from the stored prefs, where the last matching id wins and no match
         * gives -1, then checks only that row among the drawn radios.
         */
        public void restoreSelection() {
            mSelectedRadio = -1;
            if (mServiceProviderChannelPrefs != null) {
                if (mServiceProviderChannelPrefs.standardPackages != null) {
                    for (int i = 0; i < this.packages.size(); i++) {
                        if (this.packages.get(i).id == mServiceProviderChannelPrefs.standardPackages.id) {
                            mSelectedRadio = i;
                        }
                    }
                }
            }
            for (int i = 0; i < radioButtons.size(); i++) {
                if (radioButtons.get(i) == null) continue;
                if (mSelectedRadio == i) {
                    radioButtons.get(i).setChecked(true);
                } else {
                    radioButtons.get(i).setChecked(false);
                }
            }
            activateSubmitButton();
        }

        /**
         * Selects standard row 0 for the case where an optional package is ticked before any
         * standard package is chosen; it assumes at least one standard package.
         */
        public void selectFirst() {
            mSelectedRadio = 0;
            for (int i = 0; i < radioButtons.size(); i++) {
                if (radioButtons.get(i) == null) continue;
                if (mSelectedRadio == i) {
                    radioButtons.get(i).setChecked(true);
                } else {
                    radioButtons.get(i).setChecked(false);
                }
            }
            activateSubmitButton();
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            if (packages == null) return 0;
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get the placeholder and the icon, and every row shows the
            // icon of the whole package, not of its own entry.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = SafeInflater.inflateWithRetry(inflater, R.layout.cell_package_provider_standard, parent, false);

                SimpleDraweeView iconView = ((SimpleDraweeView) convertView.findViewById(2131362662));
                iconView.setActualImageResource(R.drawable.placeholder_channel_logo);
                iconView.setImageURI(
                        GuiLayoutHelper.IconPaths.resolve(mServiceProviderPackage.icon),
                        mImageLoader);
            }

            ServicePackage p = packages.get(position);
            convertView.setTag(p);
            TextView text = (TextView) convertView.findViewById(R.id.name);
            text.setText(p.title);

            RadioButton rb = (RadioButton) convertView.findViewById(R.id.radioButton);

            // The position is kept on the radio, so the click handler can read the index from a
            // recycled view.
            rb.setTag(position);

            // The checked state comes from mSelectedRadio, so a recycled view does not carry over
            // another row's state.
            if (position == mSelectedRadio) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            // Stores the latest radio drawn for this position.
            radioButtons.set(position, rb);

            // A tap on an already-checked row clears the selection; any other tap selects that
            // row. With row 2 selected, tapping row 2 reads tag 2, sees it checked, sets -1 and
            // leaves every radio unchecked.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
                    mSelectedRadio = (Integer) rb.getTag();
                    mFlagChange = true;

                    if (rb.isChecked()) mSelectedRadio = -1;

                    for (int i = 0; i < radioButtons.size(); i++) {
                        if (radioButtons.get(i) != null) radioButtons.get(i).setChecked(false);
                    }
                    if (mSelectedRadio > -1) rb.setChecked(true);

                    activateSubmitButton();
                }
            });

            return convertView;
        }

    }


    public class OptionalPackagesAdapter extends BaseAdapter {
        private ArrayList<ServicePackage> packages = null;
        protected Context context = null;
        /**
         * One entry per optional package, in list order; Save and the summary read these entries,
         * not the checkboxes.
         */
        protected ArrayList<Boolean> checkedStates;

        public OptionalPackagesAdapter(ArrayList<ServicePackage> packages, Context context) {
            super();
            this.packages = packages;
            this.context = context;

            updateCheckedStates();
        }

        /**
         * Rebuilds every state from the stored prefs by package id, which discards unsaved ticks,
         * then refreshes the list.
         */
        public void updateCheckedStates() {
            checkedStates = new ArrayList<Boolean>();
            for (int i = 0; i < packages.size(); i++) {
                boolean isChecked = false;
                if (mServiceProviderChannelPrefs != null) {
                    if (mServiceProviderChannelPrefs.optionalPackages != null) {
                        for (ServicePackage sp : mServiceProviderChannelPrefs.optionalPackages) {
                            if (packages.get(i).id == sp.id) {
                                isChecked = true;
                            }
                        }
                    }
                }
                checkedStates.add(isChecked);
            }
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            if (packages == null) return 0;
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = SafeInflater.inflateWithRetry(inflater, R.layout.cell_package_provider_optional, parent, false);
            }

            ServicePackage p = packages.get(position);
            convertView.setTag(p);

            TextView text = (TextView) convertView.findViewById(R.id.name);
            if (text != null) {
                text.setText(p.title);
            }
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox);
            if (cb != null) {
                cb.setTag(position);
                // The checkbox is set from checkedStates, not from the recycled view, so a reused
                // row shows its own package's state.
                cb.setChecked(checkedStates.get(position));
            }

            // The checkbox is flipped in place. If no standard package is chosen, row 0 is
            // selected first. selectFirst refreshes the summary before checkedStates is updated,
            // so the final activateSubmitButton call is needed to get the right count.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFlagChange = true;
                    CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
                    int pos = (int) cb.getTag();
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                    if (mSelectedRadio < 0) {
                        standardAdapter.selectFirst();
                    }
                    checkedStates.set(pos, cb.isChecked());
                    activateSubmitButton();
                }
            });

            return convertView;
        }

    }
}
