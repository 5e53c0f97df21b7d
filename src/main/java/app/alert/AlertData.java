/*
 * Holds the display data for one broadcast alert. The constructor stores the start both as raw
 * millis and as formatted text, but keeps the end only as text. fromBroadcast fills an instance
 * from a broadcast element and its item's title, description and notification-size image URL.
 */
package app.alert;

import android.content.Context;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;

import app.support.ImageSize;

import ellano.ui.helpers.TvGuideViewUtil;

public class AlertData {
	public String title, subtitle;
	public String imageUri;
	public int position = 0;
	
	public String category = null, elementName = null;
	public String startText = null;
	public String endText = null;
	public int typeId = 0, sourceId = 0;
	public long startMillis;
	public String url = null;
	
	private final String notifyKey = "notifyId";
	
	/**
	 * Only startMillis keeps a raw time, so code that needs the end as a number cannot get it from
	 * this object.
	 */
	public AlertData(int type, int source, String name, String cat, long start, long end, String text) {
		category = cat;
		elementName = name;
		startMillis = start;
		startText = Util.formatTime(start);
		endText = Util.formatTime(end);
		typeId = type;
		sourceId = source;
		title = text;
	}
	
	/**
	 * Returns null when the broadcast has no item. Otherwise the static nextNotifyId is passed as
	 * the first argument, so it lands in typeId, and type lands in sourceId.
	 */
	public static AlertData fromBroadcast(Context ctx, int type, VMBroadcastElement ev, int pos) {
		
		VMCollectableDetail item = ev.getItem();
		AlertData data = null;

		if (item != null) {
		  String txt = item.title;
			data = new AlertData(nextNotifyId, type, ev.channelId, ev.key.qualifiedId, ev.period.start, ev.period.end, txt);
			data.imageUri = TvGuideViewUtil.buildShareMessage(ctx, txt, ev.channelId);
			data.position = pos;
			final VMEditorialElement description = item.description;
			// subtitle stays null when the item has no description.
			if (description != null) {
				data.subtitle = description.getText();
			}
			data.url = ImageSize.getNotification().resolveUrl(item.getImageUri());
		}
		
		return data;
	}
	
	public static int nextNotifyId = 0;

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[VMAlertData title=").append(title);
		s.append(", start=").append(startText);
		s.append("]");
		return s.toString();
	}
}
