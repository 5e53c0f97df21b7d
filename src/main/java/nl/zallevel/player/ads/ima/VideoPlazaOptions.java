/*
 * Mutable holder for ad targeting values (tags, flags, content format and category content
 * partner). It is filled from configuration JSON and per-video data and handed to
 * VideoPlazaTagUrlGenerator.
 */
package nl.zallevel.player.ads.ima;

import java.util.List;

public class VideoPlazaOptions
{
    /**
     * Fields stay null until set. The list setters keep the caller's references, so later changes
     * to those lists show up here.
     */
    private  List<String> _tags;
    private List<String> _flags;
    private String _contentFormat;
    private String _categoryContentPartner;

    public VideoPlazaOptions() {
    }

    public String getCategoryContentPartner() {
        return _categoryContentPartner;
    }

    public String getContentFormat() {
        return _contentFormat;
    }

    public List<String> getFlags() {
        return _flags;
    }

    public List<String> getTags() {
        return _tags;
    }

    public void setCategoryContentPartner(String categoryContentPartner)
    {
        _categoryContentPartner = categoryContentPartner;
    }

    public void setContentFormat(String contentFormat)
    {
        _contentFormat = contentFormat;
    }

    public void setFlags(List<String> flags)
    {
        _flags = flags;
    }

    public void setTags(List<String> tags)
    {
        _tags = tags;
    }

}
