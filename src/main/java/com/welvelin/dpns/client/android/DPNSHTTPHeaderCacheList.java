package com.welvelin.dpns.client.android;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * List of {@link DPNSHTTPHeaderCache} which will be serialized.
 */
@Keep
class DPNSHTTPHeaderCacheList extends ArrayList<DPNSHTTPHeaderCache>
{
    /**
     * The serialVersionUID for this class.
     */
    private static final long serialVersionUID = -5251845405705240967L;
}
