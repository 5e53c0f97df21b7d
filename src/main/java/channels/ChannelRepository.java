package channels;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ellano.ui.helpers.TvGuideViewUtil;
import json.callback.JsonCallback;

/**
 * The channels of the tv_channels response, in the order the server gives them. A channel is
 * looked up by its id or its code.
 */
public class ChannelRepository implements JsonCallback {
    private Channel[] channels = new Channel[0];

    public ChannelRepository() {}

    @Override
    public void onObject(JSONObject jsonObject) {}

    @Override
    public void onArray(JSONArray jsonArray) {
        List<Channel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json != null && json.optString("id", null) != null) {
                list.add(new Channel(json));
            }
        }
        channels = list.toArray(new Channel[0]);
    }

    public Channel[] getChannels() {
        return channels;
    }

    /** The channels for the given ids or codes, in that order; unknown ones are left out. */
    public Channel[] getChannels(String[] ids) {
        List<Channel> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                Channel channel = getChannel(id);
                if (channel != null) list.add(channel);
            }
        }
        return list.toArray(new Channel[0]);
    }

    public int getChannelCount() {
        return channels.length;
    }

    /** The channel with this id or code, or null. */
    public Channel getChannel(String idOrCode) {
        if (idOrCode != null) {
            for (Channel channel : channels) {
                if (idOrCode.equals(channel.id) || idOrCode.equalsIgnoreCase(channel.code)) return channel;
            }
        }
        return null;
    }

    public Channel getChannelByCode(String code) {
        if (code != null) {
            for (Channel channel : channels) {
                if (code.equalsIgnoreCase(channel.code)) return channel;
            }
        }
        return null;
    }

    /** The channel, or the first one when the id is unknown (null when there are none). */
    public Channel getChannelOrDefault(String idOrCode) {
        Channel channel = getChannel(idOrCode);
        return channel != null || channels.length == 0 ? channel : channels[0];
    }

    /** The id of the channel with this code, or null. */
    public String getChannelId(String code) {
        Channel channel = getChannelByCode(code);
        return channel == null ? null : channel.id;
    }

    public String getChannelName(String idOrCode) {
        Channel channel = getChannel(idOrCode);
        return channel == null ? null : channel.name;
    }

    public String[] getChannelIds(boolean visibleOnly) {
        List<String> ids = new ArrayList<>();
        for (Channel channel : channels) {
            if (!visibleOnly || !channel.hidden) ids.add(channel.id);
        }
        return ids.toArray(new String[0]);
    }

    public String[] getChannelCodes(boolean visibleOnly) {
        List<String> codes = new ArrayList<>();
        for (Channel channel : channels) {
            if (!visibleOnly || !channel.hidden) codes.add(channel.code);
        }
        return codes.toArray(new String[0]);
    }

    /** A channel can be watched live when it names a stream or the app knows one for it. */
    public boolean canWatchLive(String idOrCode) {
        Channel channel = getChannel(idOrCode);
        return channel != null && (channel.liveUrl != null || TvGuideViewUtil.getLiveStreamUrl(channel.id) != null);
    }
}
