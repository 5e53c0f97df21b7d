/*
 * Mutable holder for the play details that EntitlementData carries: tokens and ids as strings,
 * several Boolean flags and an optional EdrmConfigData. Every field starts null, and hasEdrmConfig
 * is the only presence check, so callers must null-check the Boolean flags before unboxing them.
 */
package nl.zallevel.player.metadata;

public class PlayData
{
	private Boolean _airplayBlocked;

	/**
	 * Null when there is no Edrm config; check with hasEdrmConfig before reading it.
	 */
	private EdrmConfigData _edrmConfig;

	private String _entitlementType;

	/**
	 * The ff, rw and timeshift flags are independent nullable Booleans with no default and no link
	 * between them.
	 */
	private Boolean _ffEnabled;

	/**
	 * Kept apart from EntitlementData's isLive flag; neither setter updates the other.
	 */
	private Boolean _live;

	private String _mediaLocator;

	private String _playSessionId;

	private String _playToken;

	/**
	 * Kept as the raw string; nothing here parses or checks the expiration.
	 */
	private String _playTokenExpiration;

	private String _productId;

	private Boolean _rwEnabled;

	private Boolean _timeshiftEnabled;

	public Boolean getAirplayBlocked()
	{
		return _airplayBlocked;
	}

	public EdrmConfigData getEdrmConfig()
	{
		return _edrmConfig;
	}

	public String getEntitlementType()
	{
		return _entitlementType;
	}

	public Boolean getFfEnabled()
	{
		return _ffEnabled;
	}

	public Boolean getLive()
	{
		return _live;
	}

	public String getMediaLocator()
	{
		return _mediaLocator;
	}

	public String getPlaySessionId()
	{
		return _playSessionId;
	}

	public String getPlayToken()
	{
		return _playToken;
	}

	public String getPlayTokenExpiration()
	{
		return _playTokenExpiration;
	}

	public String getProductId()
	{
		return _productId;
	}

	public Boolean getRwEnabled()
	{
		return _rwEnabled;
	}

	public Boolean getTimeshiftEnabled()
	{
		return _timeshiftEnabled;
	}

	public boolean hasEdrmConfig()
	{
		// True only when an EdrmConfigData object is set, whatever its fields hold.
		return _edrmConfig != null;
	}

	public void setAirplayBlocked(Boolean airplayBlocked)
	{
		_airplayBlocked = airplayBlocked;
	}

	public void setEdrmConfig(EdrmConfigData data)
	{
		_edrmConfig = data;
	}

	public void setEntitlementType(String entitlementType)
	{
		_entitlementType = entitlementType;
	}

	public void setFfEnabled(Boolean ffEnabled)
	{
		_ffEnabled = ffEnabled;
	}

	public void setLive(Boolean live)
	{
		_live = live;
	}

	public void setMediaLocator(String mediaLocator)
	{
		_mediaLocator = mediaLocator;
	}

	public void setPlaySessionId(String playSessionId)
	{
		_playSessionId = playSessionId;
	}

	public void setPlayToken(String playToken)
	{
		_playToken = playToken;
	}

	public void setPlayTokenExpiration(String playTokenExpiration)
	{
		_playTokenExpiration = playTokenExpiration;
	}

	public void setProductId(String productId)
	{
		_productId = productId;
	}

	public void setRwEnabled(Boolean rwEnabled)
	{
		_rwEnabled = rwEnabled;
	}

	public void setTimeshiftEnabled(Boolean timeshiftEnabled)
	{
		_timeshiftEnabled = timeshiftEnabled;
	}
}
