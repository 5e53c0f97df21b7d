/*
 * Top-level description of one video: ids, the hosting service type, a Metadata instance, and
 * optional roll data, playlist and parent VideoData. The constructor sets the ids, service and
 * metadata. Roll data and playlist stay null until set and are tested through hasRollData and
 * isPlaylist.
 */
package nl.zallevel.player.metadata;

import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.roll.RollData;

public class VideoData
{
	private String _assetId;

	private String _mediaId;

	/**
	 * The video id and hosting service have no setters, so they keep their constructor values.
	 */
	private String _videoId;

	private Playlist _playlist;

	/**
	 * Another VideoData that this one links up to; null unless setParent is called.
	 */
	private VideoData _parent;

	private Metadata _metadata;

	private RollData _rollData;

	private String _vpaKey;

	private KijkPlayer.Type _hostingService;

	public VideoData(KijkPlayer.Type service, String mediaId, String assetId, String vpaKey, String videoId, Metadata metadata)
	{
		_hostingService = service;
		_mediaId = mediaId;
		_assetId = assetId;
		_videoId = videoId;
		_vpaKey = vpaKey;
		_metadata = metadata;
	}

	public String getAssetId()
	{
		return _assetId;
	}

	public KijkPlayer.Type getHostingService()
	{
		return _hostingService;
	}

	public String getMediaId()
	{
		return _mediaId;
	}

	public Metadata getMetadata()
	{
		return _metadata;
	}

	public VideoData getParent()
	{
		return _parent;
	}

	public Playlist getPlaylist()
	{
		return _playlist;
	}

	public RollData getRollData()
	{
		return _rollData;
	}

	public String getVideoId()
	{
		return _videoId;
	}

	public String getVpaKey()
	{
		return _vpaKey;
	}

	public boolean hasMetadata()
	{
		return _metadata != null;
	}

	public boolean hasRollData()
	{
		return _rollData != null;
	}

	public boolean isPlaylist()
	{
		// Requires at least one item across all folders, so a playlist whose folders are all empty
		// does not count as a playlist.
		return _playlist != null && _playlist.size() > 0;
	}

	public void setAssetId(String assetId)
	{
		_assetId = assetId;
	}

	public void setMediaId(String mediaId)
	{
		_mediaId = mediaId;
	}

	public void setMetadata(Metadata metadata)
	{
		_metadata = metadata;
	}

	public void setParent(VideoData parent)
	{
		_parent = parent;
	}

	public void setPlaylist(Playlist playlist)
	{
		_playlist = playlist;
	}

	public void setRollData(RollData data)
	{
		_rollData = data;
	}

	public void setVpaKey(String vpaKey)
	{
		_vpaKey = vpaKey;
	}
}
