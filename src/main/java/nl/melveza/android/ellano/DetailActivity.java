/*
 * Hosts a stack of detail pages (programs, channels, platforms, feeds, registration and info
 * screens) in a vertical parallax pager, driven by detail events from ChangeEventsManager. Each
 * onDetailEvent that matches this instance's random id builds a fragment, appends it to the
 * fragments list that DetailPagerAdapter reads directly, and moves the pager forward.
 * onPageChanged then trims pages above the shown one and may collapse the stack to a single page.
 * Listeners exist only between onResume and onPause, and the first resume replays the event held
 * by ChangeEventsManager. Closing runs signup analytics and the top page's step setting before
 * finishing, while change events drive layout width and a delayed progress spinner.
 */
package nl.melveza.android.ellano;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cache.BookmarkCache;
import app.content.CollectableRef;
import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import nl.zallevel.player.player.KijkPlayerLifecycleManager;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.view.ParallaxVerticalFragmentPagerBase;
import nl.mirofen.android.lib.viewgroup.VMFragmentBase;
import nl.mirofen.android.lib.viewgroup.VMListFragmentBase;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.gui.grid.GridViewRenderer;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ChangeEventsManager.DetailType;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.UrlActionObject;
import nl.melveza.android.ellano.vertigo.VertigoActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.channel.VMProgramsPerChannel;
import nl.melveza.android.ellano.vertigo.detail.VMDetailVideoFragment;
import nl.melveza.android.ellano.vertigo.detail.VMDetailVideoTest;
import nl.melveza.android.ellano.vertigo.favorites.VMMyFeedDetailFragment;
import nl.melveza.android.ellano.vertigo.platform.VMProgramsPerPlatform;
import nl.melveza.android.ellano.vertigo.primetime.VMPrimetimeFragment;
import nl.melveza.android.ellano.vertigo.registration.InfoFirstUseFragment;
import nl.melveza.android.ellano.vertigo.registration.InfoLoginRequiredFragment;
import nl.melveza.android.ellano.vertigo.registration.InfoPremiumRequiredFragment;
import nl.melveza.android.ellano.vertigo.registration.LoginFragment;
import nl.melveza.android.ellano.vertigo.registration.RegisterFragment;
import nl.melveza.android.ellano.vertigo.registration.RegisterSubscription;
import nl.melveza.android.ellano.vertigo.registration.RegisterWithEmailFragment;
import nl.melveza.android.ellano.vertigo.registration.RegistrationComplete;
import nl.melveza.android.ellano.vertigo.registration.RegistrationCompleteSocial;
import nl.melveza.android.ellano.vertigo.serviceproviders.ServiceProviders;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;
import nl.melveza.android.views.VMSpinner;
import app.ui.TouchOverlay;
import app.step.StepSetting;
import app.support.UsageStats;
import app.listeners.VideoUriProvider;
import ellano.ui.helpers.TvGuideViewUtil;

public class DetailActivity extends VertigoActivity
		implements
			ParallaxVerticalFragmentPagerBase.ParallaxCallback,
			ChangeEventsManager.DetailListener,
			ChangeEventsManager.ChangeListener,
			ChangeEventsManager.MediaElementListener,
			VMDetailControls.DetailControlsListener,
			VideoUriProvider
{
	/**
	 * True only for beta builds that are not test builds; it gates the tap-to-snap listener on the
	 * background in onCreate.
	 */
	private static final boolean debugMode = AppConfig.IS_BETA && ! AppConfig.IS_TEST_BUILD;

	protected Bundle savedInstanceState;
	protected ParallaxVerticalFragmentPager pager;

	protected RelativeLayout backgroundLayout;
	protected Handler handler;

	protected RelativeLayout spinnerContainer;
	protected VMSpinner spinner;

	private int detailWidth = 0;

	/**
	 * Ordered page stack shared with DetailPagerAdapter: index 0 is the bottom page and the last
	 * element is the top one. It is created in onCreate, so any method that reads it must run
	 * after that.
	 */
	private List<Fragment> fragments = null;

	/**
	 * Set by toggleControls and the spinner methods; while false, back presses and background taps
	 * are ignored.
	 */
	protected boolean controlsEnabled = true;
	/**
	 * When set, the next onPageChanged drops every page except the one shown and moves the pager
	 * back to index 0.
	 */
	protected boolean clearOnPageChange = false;
	protected boolean firstResume = true;
	/**
	 * Starts true and is only read in the dispatch methods, which pass events to the normal
	 * dispatch while it is true.
	 */
	protected boolean inputLocked = true;
	/**
	 * Latest offsets from onParallaxScroll; updateStickyControls reads parallaxX as the extra
	 * scroll of the upper page.
	 */
	protected float parallaxX = 0, parallaxY = 0;
	protected View anchorView = null;

	/**
	 * Held by updateStickyControls and by the truncation in onPageChanged while they walk the
	 * fragments list.
	 */
	protected final Object fragmentLock = new Object();

	/**
	 * Random per instance, returned by getVideoUri; onDetailEvent ignores every event whose
	 * valueId differs, apart from CLOSE_ALL, so several detail activities can share the same event
	 * bus.
	 */
	private final String detailId = UUID.randomUUID( ).toString( );
	private boolean active = true;

	/**
	 * The final spinner fields are set here because their declarations further down carry no
	 * initializer; detailType starts as NONE so closeDetail tracks no cancelled signup until a
	 * registration or info page is opened.
	 */
	public DetailActivity( )
	{
		this.animationDuration = 300;
		this.spinnerBounds = null;
		this.showSpinnerRunnable = new Runnable( ) { public void run( ) { showSpinner( ); } };

		this.detailType = ChangeEventsManager.DetailType.NONE;
	}

	private ChangeEventsManager.DetailType detailType;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.savedInstanceState = savedInstanceState;

		this.handler = new Handler( );

		setContentView( R.layout.activity_detail );
		anchorView = findViewById( R.id.anchor );
		backgroundLayout = (RelativeLayout)findViewById( R.id.detail_background_layout );

		// In these builds a tap on the dimmed background snaps the pager back to its current page,
		// but only while controls are enabled.
		if( debugMode )
		{
			backgroundLayout.setOnClickListener( new View.OnClickListener( )
			{
				@Override
				public void onClick( View view )
				{
					if( controlsEnabled )
						pager.snapToCurrent( );
				}
			} );
		}

		// The null check only guards setActivity; the calls below use pager without a check, so
		// the layout must contain detail_pager.
		pager = (ParallaxVerticalFragmentPager) findViewById( R.id.detail_pager );
		if (pager != null)
		{
			pager.setActivity(this);
		}

		setupLayoutWidths();

		// Init pager

		pager.setPullToClose( true );

		pager.setParallaxFragmentPagerCallBack( this );

		pager.setFragmentManager( getSupportFragmentManager() );

		// The list must exist before any detail event arrives, because onResume dispatches the
		// pending event right after this method.
		fragments = new ArrayList( );

		// Only Android 5.0 and 5.1 (API 21 and 22) get the status bar placeholder.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
		{
			TvGuideViewUtil.addStatusBarPlaceholder( this, 2131230857 );
		}
	}

	public void setupLayoutWidths( )
	{

		// ChangeEventsManager's detail index picks the width: 0 means full width, -1 means full
		// width when VertigoUI already holds an activity and the detail_width_1x dimension
		// otherwise, and any other value is taken as a pixel width.
		int newWidth = ChangeEventsManager.getInstance( ).getDetailIndex( );

		switch( newWidth )
		{
			case 0:
			{
				newWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
				break;
			}
			case -1:
			{
				if( VertigoUI.getInstance( ).hasActivity( ) )
					newWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
				else
					newWidth = getResources( ).getDimensionPixelSize( R.dimen.detail_width_1x );
				break;
			}
			default:
				break;
		}

		final int screenWidthDp = EllaNoApp.getInstance( ).getScreenSize( this );

		// MATCH_PARENT is negative, so this branch is only taken for a pixel width from the
		// dimension or from the index, and only in portrait; every other case falls back to the
		// screen width.
		if( newWidth > 0 && getResources( ).getConfiguration( ).orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			detailWidth = newWidth;

			new StringBuilder( )
				.append("[setupLayoutWidths] Applied newWidth, mDetailWidth=")
				.append(detailWidth);

		}
		else
		{
			detailWidth = screenWidthDp;

			new StringBuilder( )
				.append("[setupLayoutWidths] Applied getScreenWidthDp(), mDetailWidth=")
				.append(detailWidth);
		}


		detailWidth = RelativeLayout.LayoutParams.MATCH_PARENT;

		// The pager always receives the full screen width and height, whatever width was chosen
		// above.
		pager.setUsableScreenWidthAndHeight(screenWidthDp, EllaNoApp.getInstance().getScreenHeight(this) );
	}

	/**
	 * Replays the detail object and type that ChangeEventsManager currently holds, addressed to
	 * this instance's own id so the filter in onDetailEvent lets it through.
	 */
	protected void dispatchPendingDetailEvent( )
	{
		Object detailObj = ChangeEventsManager.getInstance( ).getDetailObject( );
		onDetailEvent( detailObj, ChangeEventsManager.getInstance( ).getDetailType( ), getVideoUri( ), getAnalyticsContext( ) );
	}

	/**
	 * Keeps the sticky controls of the upper of the two visible pages in line with the parallax scroll.
	 */
	protected void updateStickyControls( int primaryIndex, int currentIndex )
	{
		float alphaNext = parallaxX;

		// The lower of the two indices is used. With pages 2 and 3 in view it picks 2, the page
		// whose title bar is being scrolled.
		currentIndex = currentIndex > primaryIndex ? primaryIndex : currentIndex;

		synchronized( fragmentLock )
		{
			if( fragments == null || fragments.size( ) <= currentIndex )
				return;

			Fragment frag;
			try
			{
				frag = fragments.get( currentIndex );
			}
			catch( ArrayIndexOutOfBoundsException ex )
			{
				return;
			}

			if( frag instanceof VMFragment )
			{
				VMTitleBar title = ( (VMFragment)frag ).getTitleBar( );
				if( title != null )
				{
					RelativeLayout stickyControls = title.getStickyControls( );
					if( stickyControls != null )
					{
						boolean isOpaque = stickyControls.getAlpha( ) >= 1.f;

						// The alpha input adds the parallax offset to the title's last scroll.
						// With parallaxX -40 and a last scroll of 100, updateScrollAlpha gets 140.
						title.updateScrollAlpha( (int) ( Math.abs( alphaNext ) + title.getLastScrollY( ) ) );
						// Only a fully opaque bar is moved along; while it is still fading it
						// keeps its place.
						if( isOpaque )
						{
							stickyControls.setTranslationY( title.getLastScrollY( ) + Math.abs( alphaNext ) );
						}
					}
				}
			}
		}
	}

	/**
	 * With one page or none, going back means leaving the detail entirely; otherwise the pager
	 * steps one page back.
	 */
	public void pageBackOrClose( )
	{
		if (pager.getAdapter().getCount() <= 1)
		{
			closeDetail();
		}
		else
		{
			pager.showPreviousPage();
		}
	}

	/**
	 * Removes an earlier video fragment that has the same tag as the newest one.
	 */
	public void removeDuplicateVideoFragment( )
	{
		// Only the newest page is compared, and only with earlier video pages. With [A(t1), B,
		// C(t1)], A is removed, leaving [B, C] with page 1 current. At most one earlier match is
		// removed.
		if( fragments.size( ) > 1 ) {
			Fragment newFragment = fragments.get( fragments.size( ) - 1 );

			if( newFragment instanceof VMDetailVideoFragment ) {
				VMDetailVideoFragment vf = ( (VMDetailVideoFragment) newFragment );

				for( int i = fragments.size( ) - 2; i >= 0; i-- ) {
					Fragment frag = fragments.get( i );
					if( frag instanceof VMDetailVideoFragment ) {
						VMDetailVideoFragment vfi = (VMDetailVideoFragment) frag;

						if( vfi.tagID.equals( vf.tagID ) ) {
							fragments.remove( i );
							break;
						}
					}
				}

				// Runs whenever the newest page is a video page, even when nothing was removed, so
				// the pager stays on the last index.
				pager.setCurrentPage( fragments.size( ) - 1 );
			}
		}
	}

	/**
	 * Installs the adapter on first use.
	 * @return false when the adapter was just created, true when it already existed
	 */
	private boolean ensureAdapter( )
	{
		if( pager.getAdapter( ) == null )
		{
			pager.setAdapter( new DetailPagerAdapter( getSupportFragmentManager( ) ) );
			return false;
		}

		return true;
	}

	@Override
	public void controlBarPageBack( )
	{
		pager.showPreviousPage( );
	}

	/**
	 * Dragging the pager, as with pull to close, finishes the activity at once.
	 */
	@Override
	public void onDragStarted( )
	{
		closeDetail( );
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent ke )
	{
		// While inputLocked is true the event goes through normal dispatch; when it is false, the
		// event is reported as handled without being dispatched.
		return !inputLocked || super.dispatchKeyEvent( ke );
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		return !inputLocked || super.dispatchTouchEvent( ev );
	}

	@Override
	public void onPageScrolled( float activeFactor, int currentIndex, int swapIndex, boolean hasSwapped )
	{
		// Pulling the first page down (no swap page), or swapping past the last page, dims the
		// background. An activeFactor of 0.5 gives alpha round(90) = 90 out of 255 on black.
		if( ( currentIndex == 0 && swapIndex == -1 ) || swapIndex >= fragments.size( ) ) // On pull to close, fade the background
		{
			int alpha = Math.round( activeFactor * 180 );
			int color = Color.argb( alpha, 0, 0, 0 );
			backgroundLayout.setBackgroundColor( color );
		}
		else
		{
			updateStickyControls( currentIndex, swapIndex );
		}
	}

	@Override
	public void finish( )
	{
		super.finish( );

		// Passing 0 for both animations removes the exit transition so the pager's own close
		// motion is the only one shown.
		overridePendingTransition( 0, 0 ); // No animation
	}

	@Override
	public void onDetailEvent( Object data, DetailType detailType, String valueId, String analyticsContext )
	{
		// Collectable touch is re-enabled for every event, including ones this instance ignores.
		VertigoUI.getInstance( ).enableCollectableTouch( );

		// Only handle events meant for this detail, unless everything has to close
		if (detailType == DetailType.CLOSE_ALL || (valueId != null && valueId.equals(getVideoUri()))) {
			boolean showPage = true;

			VMFragmentBase f = null;

			// A null type does nothing more; in particular the adapter and page step at the end
			// are skipped.
			if (detailType != null) {
				switch (detailType) {
					case COLLECTABLE:
					case BROADCAST:
					case PERSON: {
						View transitionView = VertigoUI.getInstance( ).getTransitionView( );

						String mid = null;
						int lastHitX = -1, lastHitY = -1;
						ContentManager.KeyPair pair = null;
						ContentManager.RefreshState state = null;

						// Each data shape gives a qualified id in its own way: a KeyPair from its
						// first key, a RefreshState from its label, a String as is, and a grid
						// item from its channel id together with the hit point passed on to the
						// pager.
						if (data instanceof ContentManager.KeyPair) {
							pair = (ContentManager.KeyPair) data;

							mid = pair.keyA.getQualifiedId();
						} else if (data instanceof VMCollectableKey) {
							mid = ((VMCollectableKey) data).getQualifiedId();
						} else if (data instanceof ContentManager.RefreshState) {
							state = ((ContentManager.RefreshState) data);
							mid = state.label;
						} else if (data instanceof String) {
							mid = (String) data;
						} else if (data instanceof GridViewRenderer.GridItem) {
							GridViewRenderer.GridItem programItem = (GridViewRenderer.GridItem) data;

							mid = programItem.getChannelId();
							lastHitX = programItem.hitX;
							lastHitY = programItem.hitY;
						} else if (data instanceof VMBroadcastElement) {
							mid = ((VMBroadcastElement) data).key.getQualifiedId();
						}

						// A PERSON event whose CollectableRef type is not a person closes this
						// detail through a SMOOTH_CLOSE event and, after 500 ms, opens a search
						// for the ref's name. This branch sets no id, so no page is built from it.
						if (detailType == DetailType.PERSON && data instanceof CollectableRef
								&& !((CollectableRef) data).key.type.typeId.startsWith("nl.v-m.person")) {
							// Not a person entry: close this detail and search for the name instead
							final CollectableRef collectableRef = ((CollectableRef) data);
							ChangeEventsManager.getInstance().notifyDetailListeners(DetailType.SMOOTH_CLOSE, null, getVideoUri(), analyticsContext);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									VertigoUI.getInstance().handleUrl(Uri.parse("tvguidevu://panel/search/" + Uri.encode(collectableRef.name)));
								}
							}, 500);
						} else if (data instanceof CollectableRef) {
							mid = ((CollectableRef) data).key.getQualifiedId();
						}

						if (mid != null) {
							VMDetailVideoFragment vf = VMDetailVideoFragment.newInstanceForProgramId(this, mid, state, false, pair);
							pager.setLastHit(lastHitX, lastHitY);

							// Checked after the fragment is built, because building it can take
							// long enough for the activity to be finishing. Returning here also
							// skips the page step.
							if (isFinishingOrDestroyed()) {
								return;
							}
							if (vf != null) {
								vf.setParallaxPager(pager);

								// With assets to preload, the page is added from the preload
								// callback on the UI thread instead of here. showPage stays false
								// so the common step at the end does not move the pager before the
								// page exists.
								if (vf.getHasAssetsToPreload()) {
									// The page is shown once the assets are loaded
									showPage = false;
									VertigoUI.getInstance().showProgressSpinner(transitionView, "DetailActivity");
									final VMDetailVideoFragment fVf = vf;
									fVf.preloadAssets(getApplicationContext(), new Runnable() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													fVf.setExternalBanner(fVf.getPreloadedAdDescriptor());

													fragments.add(fVf);

													// Same rule as the end of this method: a new adapter
													// shows the list as it is, and an existing one steps
													// forward to the added page.
													if (ensureAdapter()) {
														notifyPageAboutToMove();
														pager.showNextPage();
													}
												}
											});
										}
									});
								} else {
									fragments.add(vf);
								}
							} else {
								CrashlyticsLogger.logError("DetailActivity", "[onDetailEvent] DetailFragment was not instantiated");
							}
						}
						break;
					}
					case CHANNEL: {
						if (data instanceof String) {
							VertigoUI.getInstance().resetProgressSpinner("DetailActivity");

							VMFragmentBase channelFragment = VMProgramsPerChannel.newInstanceForChannelId(getApplicationContext(), (String) data);
							channelFragment.setParallaxPager(pager);

							fragments.add(channelFragment);
						} else {
							if (AppConfig.IS_BETA) {

							}
						}
						break;
					}
					case PRIMETIME: {
						VertigoUI.getInstance().resetProgressSpinner("DetailActivity");

						VMFragmentBase primetimeFragment = VMPrimetimeFragment.newInstance(getApplicationContext());
						primetimeFragment.setParallaxPager(pager);

						fragments.add(primetimeFragment);
						break;
					}
					case MY_FEED_DETAIL: {
						if (data instanceof VMMyFeedDetailFragment.FeedData) {
							VertigoUI.getInstance().resetProgressSpinner("DetailActivity");
							VMFragmentBase feedFragment = VMMyFeedDetailFragment.newInstanceForFeed((VMMyFeedDetailFragment.FeedData) data);
							if (feedFragment == null) {
								return;
							}
							feedFragment.setParallaxPager(pager);
							fragments.add(feedFragment);
						} else {
							if (AppConfig.IS_BETA) {

							}
						}
						break;
					}
					case ONDEMAND_PROVIDER: {
						if (data instanceof String) {
							VertigoUI.getInstance().resetProgressSpinner("DetailActivity");

							VMFragmentBase platformFragment = VMProgramsPerPlatform.newInstanceForPlatformId(getApplicationContext(), (String) data);

							platformFragment.setParallaxPager(pager);

							fragments.add(platformFragment);
						} else {
							if (AppConfig.IS_BETA) {

							}
						}
						break;
					}
					case SMOOTH_CLOSE:
						pager.snapToCurrent();
						break;
					case CLOSE_ALL:
					case CLOSE: {
						closeDetail();
						break;
					}
					// Unlike the other registration pages, this one leaves detailType unchanged,
					// so closing from it tracks no cancelled signup.
					case REGISTER_CONNECT_SUBSCRIPTION:
						f = new RegisterSubscription();
						if (fragments.size() > 0) {
							// Set only when pages are already stacked, so that once this page is
							// shown the older pages are dropped and it becomes the only one.
							clearOnPageChange = true;
						}
						break;
					case REGISTER_WITH_EMAIL:
						// Recorded so that closeDetail can report which signup step was cancelled.
						this.detailType = detailType;
						f = new RegisterWithEmailFragment();
						break;
					case REGISTER:
						this.detailType = detailType;
						f = new RegisterFragment();
						break;
					case REGISTER_COMPLETE:
						this.detailType = detailType;
						f = new RegistrationComplete();
						if (fragments.size() > 0) {
							this.clearOnPageChange = true;
						}
						break;
					case REGISTER_COMPLETE_SOCIAL:
						this.detailType = detailType;
						f = new RegistrationCompleteSocial();
						if (fragments.size() > 0) {
							this.clearOnPageChange = true;
						}
						break;
					case SHOW_FIRST_USE:
						this.detailType = detailType;
						f = new InfoFirstUseFragment();
						break;
					case SHOW_LOGIN_REQUIRED:
						this.detailType = detailType;
						f = new InfoLoginRequiredFragment();
						break;
					case SHOW_PREMIUM_REQUIRED:
						this.detailType = detailType;
						f = new InfoPremiumRequiredFragment();
						break;
					case LOGIN:
						this.detailType = detailType;
						f = new LoginFragment();
						break;
					case CUSTOM: {
						if (data instanceof Fragment) {
							Fragment customFragment = (Fragment) data;
							// Only these two base types accept the pager; any other fragment is
							// added without it.
							if (customFragment instanceof VMFragmentBase) {
								( (VMFragmentBase) customFragment ).setParallaxPager(pager);
							} else if (customFragment instanceof VMListFragmentBase) {
								( (VMListFragmentBase) customFragment ).setParallaxPager(pager);
							}
							fragments.add(customFragment);
						} else {
							if (AppConfig.IS_BETA) {

							}
						}
						break;
					}
					case TEST_VIDEO1: {
						VMDetailVideoTest tvf = VMDetailVideoTest.newInstance(this, pager);
						if (tvf != null) {
							fragments.add(tvf);
						}
						break;
					}
					default: {
						break;
					}
				}

				// Registration and info pages are all built into f and handled here so each one
				// gets the pager before it is appended.
				if (f != null) {
					f.setParallaxPager(pager);

					fragments.add(f);
				}

				// Every handled type that does not turn showPage off reaches this step, including
				// the close types.
				if (showPage)
				{
					if (ensureAdapter()) {
						notifyPageAboutToMove();
						pager.showNextPage();
					}
				}
			}
		}
	}

	/**
	 * Tells the page just below the newest one, at index size - 2, that it is being left. With
	 * three pages that is index 1; with fewer than two nothing is called.
	 */
	private void notifyPageAboutToMove() {
		int index = fragments == null ? -1 : fragments.size() - 2;
		if (index >= 0) {
			Fragment fragment = fragments.get(index);
			if (fragment instanceof VMFragment) {
				((VMFragment) fragment).onAboutToMoveToNextPage();
			}
		}
	}

	/**
	 * Reads the activity's fragments list directly, so count and items follow every add or remove
	 * without a copy.
	 */
	private class DetailPagerAdapter extends FragmentStatePagerAdapter
	{
		public DetailPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public int getCount( )
		{
			return fragments.size( );
		}

		@Override
		public Fragment getItem( int position )
		{
			return fragments == null ? null : fragments.get( position );
		}

		@Override
		public String getPageTitle( int position )
		{
			return "fragment"+position;
		}

		@Override
		public int getItemPosition( Object object )
		{
			// -2 is PagerAdapter.POSITION_NONE, which makes the pager rebuild every page when data
			// changes, since positions in the list shift as pages are trimmed or removed.
			return -2;
		}
	}

	@Override
	public void onPageChanged( int index )
	{
		// -1 means no page; otherwise pages above the new index are dropped. With four pages and
		// index 1, indices 3 and 2 are removed, leaving two.
		if( index != -1 )
		{
			synchronized( fragmentLock )
			{
				while( index < fragments.size( ) - 1 )
				{
					fragments.remove( fragments.size( ) - 1 );
				}
			}
		}

		Fragment f = null;

		if (index >= 0 && fragments.size() > index) {
			f = fragments.get(index);

			// Controls are enabled according to the page's own showControls; a fragment of neither
			// base type always enables them.
			toggleControls(
					f instanceof VMFragmentBase
							? ((VMFragmentBase) f).showControls()
							: f instanceof VMListFragmentBase
							? ((VMListFragmentBase) f).showControls()
							: true
			);

			ChangeEventsManager.getInstance( ).notifyEvent( ChangeEventsManager.EventType.PAGE_CHANGED, index );

			if( clearOnPageChange )
			{
				clearOnPageChange = false;
				// Removing from the front keeps only the last page, which after the trim above is
				// the one shown. [V1, V2, RegistrationComplete] at index 2 becomes
				// [RegistrationComplete] at index 0.
				while( fragments.size( ) > 1 )
					fragments.remove( 0 );

				pager.setCurrentPage( 0 );
			}
			else
				removeDuplicateVideoFragment( );
		}
	}

	protected void cancelSpinnerCallbacks( )
	{
		handler.removeCallbacks( showSpinnerRunnable );
	}

	/**
	 * Reports which signup or info step was left open (LOGIN, the info pages, REGISTER and
	 * REGISTER_WITH_EMAIL), then resets the type so a later close does not report it again.
	 */
	protected void closeDetail( )
	{
		switch (detailType) {
			case LOGIN:
				VMAnalytics.getInstance().trackCancelSignup(this, "inloggen");
				break;
			case SHOW_FIRST_USE:
				VMAnalytics.getInstance().trackCancelSignup(this, "introductie");
				break;
			case SHOW_LOGIN_REQUIRED:
				VMAnalytics.getInstance().trackCancelSignup(this, "geregistereerd");
				break;
			case SHOW_PREMIUM_REQUIRED:
				VMAnalytics.getInstance().trackCancelSignup(this, "premium");
				break;
			case REGISTER:
				VMAnalytics.getInstance().trackCancelSignup(this, "aanmelden");
				break;
			case REGISTER_WITH_EMAIL:
				VMAnalytics.getInstance().trackCancelSignup(this, "aanmelden_email");
				break;
			default:
				break;
		}
		detailType = DetailType.NONE;

		// Now check if the current fragment has a step setting, if so execute
		Fragment f = getTopFragment();
		if (f != null && f instanceof VMFragment) {
			VMFragment vf = (VMFragment) f;

			StepSetting settings = vf.getStepSetting();
			if (settings != null) {
				String tag = vf.getStepSettingTag();
				if (tag == null)
					tag = getVideoUri();

				// The service provider page runs its "ok" steps once the user's channel prefs name
				// a provider platform, and its "close" steps otherwise, including when there are
				// no prefs.
				if (f instanceof ServiceProviders) {
					ServiceProviderChannelPrefs prefs = ProfileManager.getInstance().getUser().getChannelPrefs(this);
					if (prefs == null || prefs.providerPlatform == null) {
						UrlActionObject.executeSteps(settings, "close", tag);
					} else {
						UrlActionObject.executeSteps(settings, "ok", tag);
					}
				} else {
					UrlActionObject.executeSteps(settings, "close", tag);
				}
			}
		}

		finish( );
	}

	@Override
	public void toggleControls( boolean show )
	{
		controlsEnabled = show;
	}

	public String getAnalyticsContext( )
	{
		return VertigoUI.getInstance( ).getSelectedTag( );
	}

	protected Fragment getTopFragment( )
	{
		return fragments.size( ) > 0 ? fragments.get( fragments.size( ) - 1 ) : null;
	}

	public View getAnchorView( )
	{
		return anchorView;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed( )
	{
		if( controlsEnabled )
		{
			// With an empty list this is null, so the step-setting branch below does not match and
			// the default back handling runs.
			VMFragment fragmentBase = (VMFragment)getTopFragment( );

			if( fragments.size( ) > 0 )
			{
				if( fragmentBase != null && fragmentBase.onBackPressed( ) )
					return;

				pager.showPreviousPage( );
			}
			else if( fragmentBase != null && fragmentBase.getStepSetting( ) != null )
			{
				closeDetail( );
			}
			else
			{
				super.onBackPressed( );
			}
		}
	}

	/**
	 * isDestroyed only exists from API 17, so older systems can only check isFinishing.
	 */
	private boolean isFinishingOrDestroyed( )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
		{
			return isDestroyed( )||isFinishing( );
		}
		else
		{
			return isFinishing( );
		}
	}

	// ----------------------------------------------
	// Spinner

	final int animationDuration;

	/**
	 * Bounds of the transition view while the spinner is pending or shown; hideSpinner clears
	 * them.
	 */
	private Rect spinnerBounds;
	final Runnable showSpinnerRunnable;

	@Override
	public void onChangeEvent( final Object data, final ChangeEventsManager.EventType event )
	{
		new StringBuilder( )
			.append( "[onChangeEvent] event=" )
			.append( String.valueOf( event ) )
			.append( ", data=" )
			.append( String.valueOf( data ) );

		// Handling runs on the UI thread because every branch touches views or the UI handler.
		runOnUiThread( new Runnable( )
		{
			@Override
			public void run( )
			{
				// A configuration change recomputes the layout width; a spinner request with a
				// Rect passes it as bounds, and with anything else passes null.
				if( ChangeEventsManager.EventType.CONFIGURATION_CHANGED == event )
				{
					setupLayoutWidths( );
				}
				else if( event == ChangeEventsManager.EventType.SHOW_PROGRESS_SPINNER )
				{
					Rect rect = null;
					if( data instanceof Rect )
					{
						rect = (Rect) data;
					}
					showSpinnerDelayed( rect );
				}
				else if( event == ChangeEventsManager.EventType.HIDE_PROGRESS_SPINNER )
				{
					hideSpinner( );
				}
			}
		} );
	}

	protected void showSpinner( )
	{
		final boolean beta = AppConfig.IS_BETA;

		if( spinnerContainer == null )
			spinnerContainer = (RelativeLayout)findViewById( R.id.spinner_container );

		if( spinner == null )
			spinner = (VMSpinner)findViewById( R.id.progress_spinner );

		if( spinnerContainer != null && spinner != null )
		{
			// Controls stay disabled until hideSpinner turns them back on, which blocks back
			// presses and background taps while loading.
			controlsEnabled = false;

			// The bounds are taken from VertigoUI's transition view at show time, replacing the
			// Rect stored by showSpinnerDelayed.
			spinnerBounds = Util.getRectInWindow( VertigoUI.getInstance( ).getTransitionView( ) );

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spinner.getLayoutParams( );
			params.addRule( RelativeLayout.CENTER_IN_PARENT, 1 );
			params.addRule( RelativeLayout.ALIGN_PARENT_TOP, 0 );
			params.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 0 );
			params.setMargins( 0, 0, 0, 0 );
			spinner.setLayoutParams( params );

			spinnerContainer.setVisibility( View.VISIBLE );

			spinner.setVisibility( View.INVISIBLE );

			TouchOverlay.showOverlay( spinner );
		}
	}

	/**
	 * Any earlier pending show is cancelled first, so repeated requests restart the wait instead
	 * of stacking. The spinner appears only if no hide arrives within
	 * AppConfig.CACHE_TIMEOUT_SECONDS as passed to postDelayed.
	 */
	protected void showSpinnerDelayed( Rect rr )
	{
		handler.removeCallbacks( showSpinnerRunnable );
		spinnerBounds = rr;
		handler.postDelayed( showSpinnerRunnable, AppConfig.CACHE_TIMEOUT_SECONDS );
	}

	static private void logKijkFinished( Boolean finished )
	{
		new StringBuilder( )
			.append( "Kijk finished? " )
			.append( finished )
			;
	}

	@Override
	protected void onDestroy( )
	{
		try
		{
			// A NullPointerException from the player lifecycle is logged rather than thrown, so
			// super.onDestroy still runs.
			KijkPlayerLifecycleManager.getInstance( ).onFinish( this, finished -> logKijkFinished( finished ) );
		}
		catch( NullPointerException ex )
		{
			CrashlyticsLogger.logException( "DetailActivity", "[onDestroy] KijkPlayer destroy threw a frigging exception!", ex );
		}
		super.onDestroy( );
	}

	@Override
	public void onPause( )
	{
		// Detail, change and media listeners are removed here, so events only reach this instance
		// while it is resumed; the tag block set in onResume is lifted.
		EllaNoApp.getInstance( ).onActivityPaused( this );

		ChangeEventsManager.getInstance( ).removeMediaElementListener( this );
		ChangeEventsManager.getInstance( ).removeChangeListener( this );
		ChangeEventsManager.getInstance( ).removeDetailListener( this );

		VertigoUI.getInstance( ).setTagBlocked( getVideoUri( ), false );

		KijkPlayerLifecycleManager.getInstance( ).onPause( this );

		super.onPause( );
	}

	@Override
	public void onResume( )
	{
		super.onResume( );

		KijkPlayerLifecycleManager.getInstance( ).onResume( this );

		// The analytics context extra, when the intent has one, becomes VertigoUI's selected tag;
		// getAnalyticsContext later reads it back from there.
		Bundle extras = Util.getActivityExtras( this );
		if( extras != null )
		{
			VertigoUI.getInstance( ).setSelectedTag( extras.getString( "analyticsContext", null ) );
		}

		EllaNoApp.getInstance( ).onActivityResumed( this );

		ChangeEventsManager.getInstance( ).addDetailListener( this );
		ChangeEventsManager.getInstance( ).addChangeListener( this );
		ChangeEventsManager.getInstance( ).addMediaElementListener( this );

		VertigoUI.getInstance( ).setTagBlocked( getVideoUri( ), true );

		// The first resume replays the event that opened this detail, which can only arrive after
		// the detail listener is added above. Later resumes only recompute the layout width.
		if( firstResume )
		{
			dispatchPendingDetailEvent( );

			firstResume = false;
		}
		else
		{
			setupLayoutWidths( );
		}

		VMDbStore.getInstance( ).openDefaultDatabase( );
	}

	@Override
	public void onStart( )
	{
		super.onStart( );

		// The bookmark cache is told the app is in the foreground between onStart and onStop of
		// this activity.
		BookmarkCache.setForeground( true );
	}

	@Override
	public void onStop( )
	{
		BookmarkCache.setForeground( false );

		super.onStop( );
	}

	/**
	 * Returns the per-instance id and not a media address; it serves as this detail's event
	 * address and its step tag.
	 */
	@Override
	public String getVideoUri( )
	{
		return detailId;
	}

	/**
	 * Cancels any pending delayed show before hiding, so a spinner requested just before cannot
	 * appear after the hide. Controls are re-enabled only when the spinner views were found.
	 */
	protected void hideSpinner( )
	{
		final boolean beta = AppConfig.IS_BETA;

		cancelSpinnerCallbacks( );

		if( spinnerContainer != null && spinner != null )
		{
			controlsEnabled = true;

			TouchOverlay.hideOverlay( spinnerContainer );
		}

		spinnerBounds = null;

		// Clearing the transition view means the next spinner or page transition starts without
		// the old source view.
		VertigoUI.getInstance( ).setTransitionView( null );
	}

	@Override
	public void onMediaElement( Object mediaElement )
	{
		// Each media element is logged, tracked as a default play and opened in VideoPlayActivity,
		// with true as the third argument to createIntent.
		UsageStats.logAction( "play_video" );
		VMAnalytics.getInstance().trackPlayVideoDefault();

		// mediaElement must be a VMMediaElement. Anything else fails at this cast.
		startActivity( VideoPlayActivity.createIntent( this, (VMMediaElement) mediaElement, true ) );
	}

	@Override
	public void onParallaxScroll( float x, float y )
	{
		// Only stored here; the values take effect the next time updateStickyControls runs from
		// onPageScrolled.
		parallaxX = x;
		parallaxY = y;
	}
}
