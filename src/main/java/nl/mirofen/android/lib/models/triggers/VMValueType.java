package nl.mirofen.android.lib.models.triggers;

public class VMValueType
{
	/**
	 * Length of the "statistics_" prefix (11). It must stay in step with the literal tested in
	 * isStatistic and fromCode.
	 */
	static final int PREFIX_LENGTH   = "statistics_".length();
	public String  code;
	public ObjectValueType type;

	// Total number of times the app has been started
	public static final   VMValueType TOTAL_SESSION_STARTS   = new VMValueType( "totalSessionStarts", ObjectValueType.SESSION_STARTS );

	// Version starts is the amount of times the app has been started on this version
	public static final   VMValueType VERSION_SESSION_STARTS = new VMValueType( "versionSessionStarts", ObjectValueType.VERSION_STARTS );

	// Usage time is the cumulative time the app was used
	public static final   VMValueType TOTAL_USAGE_TIME       = new VMValueType( "totalUsageTime", ObjectValueType.USAGE_TIME );

	// Usage time is the cumulative time the app was used on this version
	public static final   VMValueType VERSION_USAGE_TIME     = new VMValueType( "versionUsageTime", ObjectValueType.VERSION_USAGE_TIME );

	// User access level
	public static final   VMValueType ACCESS_LEVEL           = new VMValueType( "accessLevel", ObjectValueType.ACCESS_LEVEL );

	// User is opted in (true or false)
	public static final   VMValueType OPT_IN                 = new VMValueType( "optIn", ObjectValueType.OPT_IN );

	// If the user claims to have a subscription (true or false)
	public static final   VMValueType CLAIMS_SUBSCRIPTION    = new VMValueType( "claimsSubscription", ObjectValueType.CLAIMS_SUBSCRIPTION );

	// Time remaining in this trial
	public static final   VMValueType TRIAL_REMAINING        = new VMValueType( "trialRemaining", ObjectValueType.TRIAL_REMAINING );

	// Number of trials
	public static final   VMValueType TRIAL_COUNT            = new VMValueType( "trialCount", ObjectValueType.TRIAL_COUNT );

	// App Version (e.g., 1.0.0, 1.0.1, 1.1.0)
	public static final   VMValueType APP_VERSION            = new VMValueType( "appVersion", ObjectValueType.APP_VERSION );

	// Current timestamp
	public static final   VMValueType CURRENT_TIME           = new VMValueType( "currentTime", ObjectValueType.CURRENT_TIME );

	// User tap
	public static final   VMValueType USER_TAP               = new VMValueType( "userTap", ObjectValueType.USER_TAP );

	// How many detail pages have been opened?
	public static final   VMValueType DETAILS_OPENED         = new VMValueType( "detailsOpened", ObjectValueType.DETAIL_OPENED );

	/**
	 * Lookup table for fromCode. A constant that is not listed here can never be returned for its
	 * code. STATISTIC has no entry because statistic instances are built per call.
	 */
	private static final VMValueType[] VALUES =
				   {
					   TOTAL_SESSION_STARTS,
					   VERSION_SESSION_STARTS,
					   TOTAL_USAGE_TIME,
					   VERSION_USAGE_TIME,
					   ACCESS_LEVEL,
					   OPT_IN,
					   CLAIMS_SUBSCRIPTION,
					   TRIAL_REMAINING,
					   TRIAL_COUNT,
					   APP_VERSION,
					   CURRENT_TIME,
					   USER_TAP,
					   DETAILS_OPENED,
				   };

	public enum ObjectValueType
	{
			SESSION_STARTS,
			VERSION_STARTS,
			TRIAL_COUNT,
			CURRENT_TIME,
			USAGE_TIME,
			VERSION_USAGE_TIME,
			TRIAL_REMAINING,
			ACCESS_LEVEL,
			OPT_IN,
			CLAIMS_SUBSCRIPTION,
			APP_VERSION,
			USER_TAP,
			STATISTIC,
			DETAIL_OPENED,
	}

	public VMValueType( String code, ObjectValueType type )
	{
		this.code = code;
		this.type = type;
	}

	public boolean isStatistic()
	{
		return( type == ObjectValueType.STATISTIC || ( code != null && code.startsWith( "statistics_" ) ) );
	}

	public String getKey()
	{
		return( code == null ? null : ( type == ObjectValueType.STATISTIC && !code.startsWith( "statistics_" ) ) ? code : code.substring( PREFIX_LENGTH ) );
	}

	/**
	 * A code starting with "statistics_" yields a new instance whose code is the remainder, with
	 * type STATISTIC; for example "statistics_reads" gives code "reads". Any other code returns
	 * the shared constant, or null when no constant has that code. A null code throws
	 * NullPointerException.
	 */
	public static synchronized VMValueType fromCode( String code )
	{
		if( code.startsWith( "statistics_" ) )
		{
			String key = code.substring( PREFIX_LENGTH ); // Cut off prefix
			return( new VMValueType( key, ObjectValueType.STATISTIC ) );
		}

		for( int t = 0; t < VALUES.length; t++ )
		{
			VMValueType vm = VALUES[t];

			if( vm != null && vm.code.equals( code ) )
			{
				return( vm );
			}
		}

		return( null );
	}
}
