package com.welvelin.dpns.client.android;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Header fields to be cached, that contains a map of keys/values from the HTTP request.
 *
 */
@Keep
class DPNSHTTPHeaderCache implements Serializable
{
	/**
	 * The serialVersionUID for this class.
	 */
	private static final long serialVersionUID = 8677250745296152379L;

	/**
	 * The header fields of the request.
	 */
	private Map<String, List<String>> headerFields;

	/**
	 * The timestamp of the latest request.
	 */
	private Date lastRequestTime;

	/**
	 * The request url.
	 */
	private String url;

	/**
	 * Class Constructor.
	 */
	DPNSHTTPHeaderCache() {
		// Leaves all fields null. equals and hashCode dereference url, so setUrl must be called
		// before either is used.
		super();
	}

	/**
	 * Initializes a new instance DPNSHTTPHeaderCache.
	 *
	 * @param url The URL string of the DPNS request.
	 * @param headerFields A set of headers from the DPNS request.
	 * @param lastRequestTime The date of the last DPNS request.
	 */
	DPNSHTTPHeaderCache(String url, Map<String, List<String>> headerFields, Date lastRequestTime) {
		this.url = url;
		this.headerFields = headerFields;
		this.lastRequestTime = lastRequestTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		// Equality is by URL only. A list lookup finds the cached entry for a URL regardless of
		// its headers or time.
		return object instanceof DPNSHTTPHeaderCache
				&& ((DPNSHTTPHeaderCache) object).getUrl().equals(getUrl());
	}

	/**
	 * Gets the header fields.
	 *
	 * @return The headerFields the header fields.
	 */
	Map<String, List<String>> getHeaderFields() {
		return this.headerFields;
	}

	/**
	 * Gets the last request time.
	 *
	 * @return The lastRequestTime the time of the last DPNS request call.
	 */
	Date getLastRequestTime() {
		return this.lastRequestTime;
	}

	/**
	 * Gets the url of a DPNS request.
	 *
	 * @return The url the url of a DPNS request.
	 */
	String getUrl() {
		return this.url;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only the URL, matching equals.
		return getUrl().hashCode();
	}

	/**
	 * Sets header fields.
	 *
	 * @param headerFields the headerFields to set.
	 */
	void setHeaderFields(Map<String, List<String>> headerFields) {
		this.headerFields = headerFields;
	}

	/**
	 * Sets time of the latest request.
	 *
	 * @param lastRequestTime the lastRequestTime to set.
	 */
	void setLastRequestTime(Date lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	/**
	 * Sets url of a DPNS request.
	 *
	 * @param url the url to set.
	 */
	void setUrl(String url) {
		this.url = url;
	}
}
