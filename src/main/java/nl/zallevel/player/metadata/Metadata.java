/*
 * Mutable aggregate of what is known about one video: display strings and URLs, duration, rating,
 * Nicam values, related items, and the nested ComScoreMetadata, EntitlementData, FreewheelData and
 * GoogleIMAData holders. VideoData keeps one instance. Each field stays null until its setter
 * runs, and the list getters hand back the stored list itself.
 */
package nl.zallevel.player.metadata;

import java.util.List;

public class Metadata
{
	/**
	 * These are the values a video's Nicam list may hold; the list can contain several of them at
	 * once.
	 */
	public enum Nicam
	{
		AGE_6, AGE_12, AGE_16, AGE_ALL, DISCRIMINATION, DRUGS, FEAR, SEX, SWEARING, VIOLENCE
	}

	private String _channelLogoImage;

	private String _channelLogoLink;

	private ComScoreMetadata _comScoreMetadata;

	/**
	 * Duration in seconds, since getDurationInMilliseconds multiplies it by 1000; it may be null.
	 */
	private Integer _duration;

	private String _embedCode;

	private String _embedUrl;

	private EntitlementData _entitlement;

	private FreewheelData _freewheel;

	private GoogleIMAData _googleIma;

	private String _linkUrl;

	private List<Nicam> _nicam;

	private String _playlistUrl;

	private String _posterUrl;

	/**
	 * A nullable Float, so an unset rating is null rather than 0.
	 */
	private Float _rating;

	/**
	 * Related items use the same VideoListItemData type as playlist folders.
	 */
	private List<VideoListItemData> _related;

	private String _rollUrl;

	private String _seekThumbUrl;

	private String _thumbUrl;

	private String _title;

	private String _url;

	public String getChannelLogoImage()
	{
		return _channelLogoImage;
	}

	public String getChannelLogoLink()
	{
		return _channelLogoLink;
	}

	public ComScoreMetadata getComScoreMetadata()
	{
		return _comScoreMetadata;
	}

	public Integer getDuration()
	{
		return _duration;
	}

	public Integer getDurationInMilliseconds()
	{
		// Converts seconds to milliseconds with int arithmetic, e.g. 90 gives 90000; a null
		// duration gives 0, and durations above 2147483 seconds overflow int.
		return _duration != null ? _duration * 1000 : 0;
	}

	public String getEmbedCode()
	{
		return _embedCode;
	}

	public String getEmbedUrl()
	{
		return _embedUrl;
	}

	/**
	 * May be null, and Metadata has no has- check for it, so callers test for null themselves.
	 */
	public EntitlementData getEntitlement()
	{
		return _entitlement;
	}

	public FreewheelData getFreewheel()
	{
		return _freewheel;
	}

	public GoogleIMAData getGoogleIma()
	{
		return _googleIma;
	}

	public String getLinkUrl()
	{
		return _linkUrl;
	}

	public List<Nicam> getNicam()
	{
		return _nicam;
	}

	public String getPlaylistUrl()
	{
		return _playlistUrl;
	}

	public String getPosterUrl()
	{
		return _posterUrl;
	}

	public Float getRating()
	{
		return _rating;
	}

	public List<VideoListItemData> getRelated()
	{
		return _related;
	}

	public String getRollUrl()
	{
		return _rollUrl;
	}

	public String getThumbUrl()
	{
		return _thumbUrl;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setChannelLogoImage(String logoImage)
	{
		_channelLogoImage = logoImage;
	}

	public void setChannelLogoLink(String channelLogoLink)
	{
		_channelLogoLink = channelLogoLink;
	}

	public void setComScoreMetadata(ComScoreMetadata metadata)
	{
		_comScoreMetadata = metadata;
	}

	public void setDuration(Integer duration)
	{
		_duration = duration;
	}

	public void setEmbedCode(String embedCode)
	{
		_embedCode = embedCode;
	}

	public void setEmbedUrl(String embedUrl)
	{
		_embedUrl = embedUrl;
	}

	public void setEntitlement(EntitlementData data)
	{
		_entitlement = data;
	}

	public void setFreewheel(FreewheelData freewheel)
	{
		_freewheel = freewheel;
	}

	public void setGoogleIma(GoogleIMAData googleIma)
	{
		_googleIma = googleIma;
	}

	public void setLinkUrl(String value)
	{
		_linkUrl = value;
	}

	public void setNicam(List<Nicam> nicam)
	{
		_nicam = nicam;
	}

	/**
	 * The setter name ends in UrL, and it stores the value that getPlaylistUrl returns.
	 */
	public void setPlaylistUrL(String playlistUrl)
	{
		_playlistUrl = playlistUrl;
	}

	public void setPosterUrl(String posterUrl)
	{
		_posterUrl = posterUrl;
	}

	public void setRating(Float rating)
	{
		_rating = rating;
	}

	public void setRelated(List<VideoListItemData> related)
	{
		_related = related;
	}

	/**
	 * Stores the value that getRollUrl returns.
	 */
	public void setRollUrL(String rollUrl)
	{
		_rollUrl = rollUrl;
	}

	public void setThumbUrl(String thumbUrl)
	{
		_thumbUrl = thumbUrl;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public void setUrl(String url)
	{
		_url = url;
	}
}
