/*
 * Mutable holder for a server URL, a network id, a player profile, a site section id and a video
 * asset id; the strings stay null and the network id stays 0 until set.
 */
package nl.zallevel.player.metadata;

public class FreewheelData
{
	private int _networkId;

	private String _playerProfile;

	private String _serverUrl;

	private String _siteSectionId;

	private String _videoAssetId;

	/**
	 * This is an int, not an Integer, so an unset network id reads as 0 rather than null.
	 */
	public int getNetworkId()
	{
		return _networkId;
	}

	public String getPlayerProfile()
	{
		return _playerProfile;
	}

	public String getServerUrl()
	{
		return _serverUrl;
	}

	public String getSiteSectionId()
	{
		return _siteSectionId;
	}

	public String getVideoAssetId()
	{
		return _videoAssetId;
	}

	public void setNetworkId(int networkId)
	{
		_networkId = networkId;
	}

	public void setPlayerProfile(String playerProfile)
	{
		_playerProfile = playerProfile;
	}

	public void setServerUrl(String serverUrl)
	{
		_serverUrl = serverUrl;
	}

	public void setSiteSectionId(String sectionId)
	{
		_siteSectionId = sectionId;
	}

	public void setVideoAssetId(String assetId)
	{
		_videoAssetId = assetId;
	}
}
