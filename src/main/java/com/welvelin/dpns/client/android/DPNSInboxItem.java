package com.welvelin.dpns.client.android;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Simple POJO class that represents an item fetched from the DPNS Server to
 * be displayed in the host app's inbox.
 */
public class DPNSInboxItem implements Serializable
{
	/**
	 * The Serial version UID.
	 */
	private static final long serialVersionUID = 1251979338868423680L;

	/**
	 * The title to be displayed.
	 */
	private String title;

	/**
	 * The full item text to be displayed.
	 */
	private String text;

	/**
	 * The request ID ref. number of the inbox item.
	 */
	private long requestId;

	/**
     * Information to attach to the item, this field is an extension for the
     * DPNS protocol that is host app specific and can be used to send any
     * type of information.
	 *
	 */
	private Map<String, Serializable> extra;

	/**
	 * The date and time of the item.
	 */
	private Date timestamp;

	/**
	 * The date and time for the item to be kept in the device.
	 */
	private Date expiry;

	/**
     * If this message has an URL linked to it will be held in this variable,
     * even if the content is successfully cached and replaced.
	 */
	private URL extractedUrl;

	/**
	 * A normalized URL of a binary file containing the rich media content.
	 */
	private URL zipUrl;

	/**
	 * A normalized URL of a thumbnail icon.
	 */
	private URL iconUrl;

	/**
	 * The priority of this message.
	 */
	private DPNSInboxItemPriority priority;

	/**
	 * Whether this item is to be kept forever or not.
	 */
	private boolean keepForever;

	/**
	 * Whether this item is meant to be shown as a popup or not.
	 */
	private boolean popup;

	/**
	 * The format of this message, fullscreen or banner only.
	 */
	private DPNSInboxItemFormat format;

	/**
	 * Flag that indicates whether this message was read before or not.
	 */
	private boolean read;

	/**
	 * Flag that indicates whether this message should be retained after read or not.
	 */
	private boolean retain;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Items with the same requestId are treated as the same message, whatever their other
		// fields hold.
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof DPNSInboxItem))
		{
			return false;
		}

		DPNSInboxItem other = (DPNSInboxItem) obj;

		// Title, text, read state and every other field are ignored when comparing items.
		return this.requestId == other.getRequestId();
	}

	/**
	 * Gets the item's expiry date and time.
	 *
	 * @return The expiry.
	 */
	public Date getExpiry()
	{
		return this.expiry;
	}

	/**
     * Gets the information to attach to the item. This field is an extension
     * of the DPNS protocol that is host app specific.
	 *
	 * @return The extra information assigned to the item.
	 */
	public Map<String, Serializable> getExtra()
	{
		// Values are Serializable so the whole item can travel as an Intent extra;
		// DPNSInboxMessageActivity reads it back with getSerializable.
		return this.extra;
	}

	/**
     * Gets the extracted URL that can be attached to this message. This is
     * helpful in case the content already in the cache is successfully loaded
	 *
	 * @return The extractedUrl.
	 */
	public URL getExtractedUrl()
	{
		// This URL can be set even when zipUrl is null. It does not affect hasHtmlContent.
		return this.extractedUrl;
	}

	/**
	 * Gets the message format, that can be fullscreen or banner only.
	 *
	 * @return The message format, either fullscreen or banner
	 */
	public DPNSInboxItemFormat getFormat()
	{
		return this.format;
	}

	/**
	 * Gets the URL for the thumbnail icon in case the message has one.
	 *
	 * @return The icon URL or null if not available
	 */
	public URL getIconUrl()
	{
		return this.iconUrl;
	}

	/**
	 * Gets the item's priority.
	 *
	 * @return The priority.
	 */
	public DPNSInboxItemPriority getPriority()
	{
		return this.priority;
	}

	/**
	 * Gets the reference number for this item.
	 *
	 * @return The requestId.
	 */
	public long getRequestId()
	{
		return this.requestId;
	}

	/**
	 * Gets the full text of the item.
	 *
	 * @return The text.
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * Gets the item's date and time.
	 *
	 * @return The timestamp.
	 */
	public Date getTimestamp()
	{
		return this.timestamp;
	}

	/**
	 * Gets the title of the item.
	 *
	 * @return The title.
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Gets the ZIP file URL for the rich media content.
	 *
	 * @return The ZIP file URL or null if this message has no rich content.
	 */
	public URL getZipUrl()
	{
		return this.zipUrl;
	}

	/**
	 * To know whether the message has HTML content or not
	 *
	 * @return True if this message has rich HTML content, false otherwise
	 */
	public boolean hasHtmlContent()
	{
		// Only zipUrl decides this. A message with only an extractedUrl is treated as plain text
		// content.
		return this.zipUrl != null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashes only requestId, matching equals. For example, requestId 5 gives 17 * 31 + 5 =
		// 532.
		int hash = 17;

		hash = hash * 31 + ((Long) this.requestId).hashCode();

		return hash;
	}

	/**
	 * Gets whether this item persists or not.
	 *
	 * @return The keepForever.
	 */
	public boolean isKeepForever()
	{
		return this.keepForever;
	}

	/**
	 * Gets whether this item is to be shown as a modal popup or not.
	 *
	 * @return The popup.
	 */
	public boolean isPopup()
	{
		return this.popup;
	}

	/**
	 * To know whether the message was already read or not.
	 *
	 * @return True if the user already read this message in the past, false otherwise
	 */
	public boolean isRead()
	{
		return this.read;
	}

    /**
     * Gets whether this message should be retained after being read or not
     *
     * @return True if the message is retained after being read, false otherwise
     */
	public boolean isRetain()
	{
		return this.retain;
	}

	/**
	 * Sets the item's expiry date and time.
	 *
	 * @param expiry The expiry to set.
	 */
	public void setExpiry(Date expiry)
	{
		this.expiry = expiry;
	}

	/**
     * Sets the information extension to the item. This field is an extension
     * of the DPNS protocol that is host app specific.
	 *
	 * @param extra The extra information to assign to the item.
	 */
	public void setExtra(Map<String, Serializable> extra)
	{
		this.extra = extra;
	}

	/**
     * Sets the extracted URL that can be attached to this message. This is
     * helpful in case the content already in the cache is successfully loaded
	 *
	 * @param extractedUrl The extractedUrl to set
	 */
	public void setExtractedUrl(URL extractedUrl)
	{
		this.extractedUrl = extractedUrl;
	}

	/**
	 * Sets the message format, that can be fullscreen or banner only
	 *
	 * @param format The message format, either fullscreen or banner
	 */
	public void setFormat(DPNSInboxItemFormat format)
	{
		this.format = format;
	}

	/**
	 * Sets the URL for the thumbnail icon in case the message has one
	 *
	 * @param iconUrl The icon URL
	 */
	public void setIconUrl(URL iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	/**
	 * Sets whether this item persists or not.
	 *
	 * @param keepForever The keepForever to set.
	 */
	public void setKeepForever(boolean keepForever)
	{
		this.keepForever = keepForever;
	}

	/**
	 * Sets whether this item is to be shown as a modal popup or not.
	 *
	 * @param popup The popup to set.
	 */
	public void setPopup(boolean popup)
	{
		this.popup = popup;
	}

	/**
	 * Sets the item's priority.
	 *
	 * @param priority the priority to set.
	 */
	public void setPriority(DPNSInboxItemPriority priority)
	{
		this.priority = priority;
	}

	/**
	 * Sets whether the message was read or not.
	 *
	 * @param read True if the message has been read or false otherwise
	 */
	public void setRead(boolean read)
	{
		this.read = read;
	}

	/**
	 * Sets the reference number for this item.
	 *
	 * @param requestId The requestId to set.
	 */
	public void setRequestId(long requestId)
	{
		// Changing requestId changes this item's equals and hashCode. Do not change it while the
		// item is held in a hash-based collection.
		this.requestId = requestId;
	}

	/**
     * Sets whether this message should be retained after being read or not
	 *
	 * @param retain True to retain the message after being read.
	 */
	public void setRetain(boolean retain)
	{
		this.retain = retain;
	}

	/**
	 * Sets the full text of the item.
	 *
	 * @param text The text to set.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Sets the item's date and time.
	 *
	 * @param timestamp The timestamp to set.
	 */
	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Sets the title of the item.
	 *
	 * @param title The title to set.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Sets the URL for the rich media ZIP file to be downloaded as part of the message
	 *
	 * @param zipUrl The ZIP file URL
	 */
	public void setZipUrl(URL zipUrl)
	{
		// Setting a non-null URL makes hasHtmlContent return true, which switches the activity to
		// the web view.
		this.zipUrl = zipUrl;
	}
}
