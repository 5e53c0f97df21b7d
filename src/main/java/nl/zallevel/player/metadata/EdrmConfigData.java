/*
 * Mutable holder of four strings that PlayData keeps as its Edrm config; each stays null until
 * set, and PlayData.hasEdrmConfig checks only that this object exists, not what its fields hold.
 */
package nl.zallevel.player.metadata;

public class EdrmConfigData
{
	private String _adParameter;

	private String _ownerId;

	private String _requestUrl;

	private String _userToken;

	public String getAdParameter()
	{
		return _adParameter;
	}

	public String getOwnerId()
	{
		return _ownerId;
	}

	public String getRequestUrl()
	{
		return _requestUrl;
	}

	public String getUserToken()
	{
		return _userToken;
	}

	public void setAdParameter(String param)
	{
		_adParameter = param;
	}

	public void setOwnerId(String ownerId)
	{
		_ownerId = ownerId;
	}

	public void setRequestUrl(String url)
	{
		_requestUrl = url;
	}

	public void setUserToken(String token)
	{
		_userToken = token;
	}
}
