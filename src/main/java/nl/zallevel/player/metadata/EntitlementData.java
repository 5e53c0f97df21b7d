/*
 * Mutable holder of entitlement flags, a session token and optional PlayData, stored in Metadata.
 * The flags start false; the token and play data start null and are tested with the has- methods.
 */
package nl.zallevel.player.metadata;

import android.text.TextUtils;

public class EntitlementData
{
	private Boolean _disableAds;

	private Boolean _flashRequired;

	private Boolean _isEntitled;

	private Boolean _isLive;

	private PlayData _play;

	private String _userSessionToken;

	/**
	 * Starting the flags at false lets callers unbox the getters without a null check, unless a
	 * setter later stores null.
	 */
	public EntitlementData()
	{
		_isLive = false;
		_disableAds = false;
		_flashRequired = false;
		_isEntitled = false;
	}

	public Boolean getDisableAds()
	{
		return _disableAds;
	}

	public Boolean getFlashRequired()
	{
		return _flashRequired;
	}

	public Boolean getIsEntitled()
	{
		return _isEntitled;
	}

	public Boolean getIsLive()
	{
		return _isLive;
	}

	public PlayData getPlay()
	{
		return _play;
	}

	public String getUserSessionToken()
	{
		return _userSessionToken;
	}

	public boolean hasPlay()
	{
		return _play != null;
	}

	public boolean hasUserSessionToken()
	{
		// TextUtils.isEmpty is true for null or a zero-length string, so either counts as having
		// no token.
		return TextUtils.isEmpty(_userSessionToken) == false;
	}

	public void setDisableAds(Boolean disableAds)
	{
		_disableAds = disableAds;
	}

	public void setFlashRequired(Boolean flashRequired)
	{
		_flashRequired = flashRequired;
	}

	public void setIsEntitled(Boolean isEntitled)
	{
		_isEntitled = isEntitled;
	}

	public void setIsLive(Boolean isLive)
	{
		_isLive = isLive;
	}

	public void setPlay(PlayData play)
	{
		_play = play;
	}

	public void setUserSessionToken(String userSessionToken)
	{
		_userSessionToken = userSessionToken;
	}
}
