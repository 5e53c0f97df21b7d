/*
 * Mutable holder for the strings an item's action carries; each field stays null until its setter
 * is called.
 */
package nl.zallevel.player.metadata;

public class ActionData
{
	private String _assetId;

	private String _target;

	private String _url;

	private String _vpaKey;

	public String getAssetId()
	{
		return _assetId;
	}

	public String getTarget()
	{
		return _target;
	}

	public String getUrl()
	{
		return _url;
	}

	/**
	 * Playlist.getVideo calls equals on this value for each item it scans.
	 */
	public String getVpaKey()
	{
		return _vpaKey;
	}

	public void setAssetId(String assetId)
	{
		_assetId = assetId;
	}

	public void setTarget(String target)
	{
		_target = target;
	}

	public void setUrl(String url)
	{
		_url = url;
	}

	public void setVpaKey(String vpaKey)
	{
		_vpaKey = vpaKey;
	}
}
