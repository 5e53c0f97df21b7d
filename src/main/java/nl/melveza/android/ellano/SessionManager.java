/*
 * Keeps one process-wide store of guide session state: the application context, shared
 * preferences, the current channel, program, selection and search, program update listeners, and a
 * DeviceProfile describing heap and screen size. init stores the application context and loads
 * preferences. ensurePrefs loads them lazily and falls back to the app instance's context when
 * none was set. The guide layout choice is cached in memory, with -1 meaning unresolved.
 * isGuideLayout resolves it from preferences or the screen size, and setGuideLayout writes it
 * through to preferences.
 */
package nl.melveza.android.ellano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Messenger;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.support.PrefsHelper;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.grid.GridViewRenderer.ProgramUpdateListener;

public class SessionManager
{
	/**
	 * Created when the class loads, so getInstance never returns null and the constructor fetches
	 * VMAnalytics at that point.
	 */
	private static final SessionManager instance = new SessionManager();
	private boolean configured = false;
	private VMAnalytics analytics = null;
	private String sessionId = null;
	private Long startTime = 0L;
	private boolean tracking = false;
	private boolean ready = false;
	private int tabIndex = 0;
	/**
	 * -1 means not yet known; isGuideLayout replaces it with the stored or screen-based value on
	 * first use.
	 */
	private int guideLayout = -1;
	private Intent pendingIntent = null;
	protected Messenger messenger = null;
	protected boolean connected = false;
	protected boolean bound = false;
	private List<ProgramUpdateListener> listeners = new ArrayList<>();
	private Context context = null;
	private SharedPreferences prefs = null;
	private int selectedDay = 0;
	private int channelIndex = 0;
	private int programIndex = 0;

	public void removeListener( ProgramUpdateListener guideActivity )
	{
		if( this.listeners.contains( guideActivity ) )
		{
			this.listeners.remove( guideActivity );
		}
	}

	/**
	 * The constructor sets only the memory fields. deviceType and densityLevel stay 0 until
	 * configureFromResources is called.
	 */
	public static class DeviceProfile
    {
        public int deviceType = 0;
        public int densityLevel = 0;
        public Util.ScreenConfig displayInfo = null;
        public int cacheLimit = 0;
        public boolean lowMemory = false;

        public DeviceProfile()
        {
            long maxMem = Runtime.getRuntime().maxMemory();
            // The threshold is 32 MiB, or 33,554,432 bytes. A maximum heap below it sets lowMemory
            // and caps cacheLimit at 50 instead of 150.
            this.lowMemory = maxMem < (32*1024*1024);

            this.cacheLimit = maxMem < (32*1024*1024) ? 50 : 150;
        }

		private boolean isXLargeScreen( Context context )
		{
			// Masks the screen-size bits out of screenLayout. A null context gives false.
			boolean isXLargeScreen = context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

			return isXLargeScreen;
		}

		private boolean isLargeScreen( Context context )
		{
			// Uses >= LARGE, so an xlarge screen also counts as large here.
			boolean isLargeScreen = context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			return isLargeScreen;
		}

		public void configureFromResources( Context context, Resources resources )
        {
            // Read density from resources
            String density = resources.getString( R.string.deviceDensity );
            // A density string outside these six cases leaves densityLevel at its previous value,
            // which is 0 by default.
            if( density != null )
            {
				switch( density )
				{
                    case "low":
                        this.densityLevel = 1;
                        break;
                    case "medium":
                        this.densityLevel = 2;
                        break;
                    case "high":
                        this.densityLevel = 3;
                        break;
                    case "extra_high":
                        this.densityLevel = 4;
                        break;
					case "xx_high":
						this.densityLevel = 5;
						break;
					case "xxx_high":
						this.densityLevel = 6;
						break;
                }
            }

			// Gives 0 for normal or small screens, 1 for large and 2 for xlarge. An xlarge layout
			// passes both checks and yields 2. A null context yields 0.
			this.deviceType = isLargeScreen( context ) ? isXLargeScreen( context ) ? 2 : 1 : 0;
		}

        public boolean isTabletType()
        {
            return this.deviceType == 1 || this.deviceType == 2;
        }
    }

    private int pageIndex = -1;
    private final DeviceProfile profile = new DeviceProfile();

	/**
	 * Returns null until a context has been stored through init or setContext.
	 */
	public static final Context getAppContext()
	{
		if( instance != null && instance.context != null )
		{
			return instance.context.getApplicationContext();
		}
		return null;
	}

	private SessionManager()
	{
		this.analytics = VMAnalytics.getInstance();
	}

	public long now()
	{
		return System.currentTimeMillis();
	}

	public static SessionManager getInstance()
	{
		return instance;
	}

	public DeviceProfile getProfile()
	{
		return profile;
	}

	/**
	 * Stores the application context rather than the one passed in, and a null argument clears it.
	 * The profile is returned unchanged; its screen fields change only through
	 * configureFromResources.
	 */
	public DeviceProfile init( Context context )
	{
		this.context = context != null ? context.getApplicationContext() : null;

		if( !this.ready )
		{
			this.refreshPrefs();
		}
		return profile;
	}

	public int getGuideLayout()
	{
		return this.guideLayout;
	}

	public int getChannelIndex()
	{
		return this.channelIndex;
	}

	private Integer selectedId = null;

	public Integer getSelectedId()
	{
		return selectedId;
	}

	public String getSearchQuery()
	{
		return searchQuery;
	}

	public int getProgramIndex()
	{
		return this.programIndex;
	}

	/**
	 * Sets ready to true. It creates the default SharedPreferences only the first time a context
	 * is available and keeps the existing instance on later calls.
	 */
	public boolean refreshPrefs()
	{
		this.ready = false;
		try
		{

			this.ready = true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		if( prefs == null && context != null )
		{
			prefs = PreferenceManager.getDefaultSharedPreferences( context );
		}
		return this.ready;
	}

	public boolean isTablet()
	{
		return isLarge() || isXLarge();
	}

	/**
	 * There are three paths. If the value is unresolved and preferences are available, it reads
	 * the stored value, falls back to 1 for large or xlarge screens and 0 otherwise, and caches
	 * the result without writing it back. If preferences are unavailable, it answers from the
	 * profile without caching. Otherwise it uses the cached value. Example: on a first run on an
	 * xlarge device, the stored value is -1 and deviceType is 2, so guideLayout becomes 1 and the
	 * result is true.
	 */
	public boolean isGuideLayout()
	{
		if( this.guideLayout == -1 && ensurePrefs() )
		{
			this.guideLayout = prefs.getInt( "guideLayout", -1 );
			if( this.guideLayout == -1 )
			{
				this.guideLayout = isLarge() || isXLarge() ? 1 : 0;
			}
			return this.guideLayout == 1;
		}
		else if( this.guideLayout == -1 && this.profile != null )
		{
			return this.profile.isTabletType();
		}
		return this.guideLayout == 1;
	}

    public boolean isXLarge()
    {
        return this.profile != null && this.profile.deviceType == 2;
    }

    public boolean isLarge()
    {
        return this.profile != null && this.profile.deviceType == 1;
    }

	public void addListener( ProgramUpdateListener listener )
	{
		if( !listeners.contains( listener ) )
		{
			listeners.add( listener );
		}
	}

	/**
	 * Clears only the program, selection, search and filter state. The channel, tab and day values
	 * are kept. programIndex becomes -1 here, although its field default is 0.
	 */
	public void reset()
	{
		this.programIndex = -1;
		this.selectedId = null;
		this.searchQuery = null;
		this.hasFilter = false;
	}

	/**
	 * Stores the context exactly as given, unlike init, which switches to the application context.
	 */
	public void setContext( Context context )
	{
		this.context = context;
	}

	public void setTabIndex( int tabIndex )
	{
		this.tabIndex = tabIndex;
	}

	public void setTracking( boolean tracking )
	{
		this.tracking = tracking;
	}

	public void setGuideLayout( int guideLayout )
	{
		this.guideLayout = guideLayout;
		// Persists with apply, which writes asynchronously. Later isGuideLayout calls answer from
		// the cached field without reading preferences, unless the value set is -1.
		if( ensurePrefs() )
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt( "guideLayout", this.guideLayout );
			editor.apply();
		}
	}

	public void setChannelIndex( int channelIndex )
	{
		this.channelIndex = channelIndex;
	}

	private String searchQuery = null;
	private boolean hasFilter = false;

	public void setSearchQuery( String searchQuery )
	{
		this.searchQuery = searchQuery;
	}

	/**
	 * Stores the flag in hasFilter, which reset clears.
	 */
	public void setFlagged( boolean staticChannels )
	{
		this.hasFilter = staticChannels;
	}

	public void setProgramIndex( int programIndex )
	{
		this.programIndex = programIndex;
	}

	/**
	 * Returns whether preferences are available. If no context was set, it takes the application
	 * context from EllaNoApp before loading through PrefsHelper.
	 */
	private boolean ensurePrefs()
	{
		if( prefs == null )
		{
			if( this.context == null )
			{
				this.context = EllaNoApp.getInstance().getApplicationContext();
			}
			if( this.context != null )
			{
				prefs = PrefsHelper.getPrefs( this.context );
			}
		}
		return prefs != null;
	}

}
