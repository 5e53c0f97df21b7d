/*
 * Represents a tag narrowed to a filter scope, keyed by an identifier that joins the tag code and
 * the filter with a dash. It is built from JSON through fromJson or readJson, from a prefixed
 * reference string through fromTagRef, or from a VMTagItem plus a filter, and toJson writes it
 * back out. formatTitle makes an upper-cased display title from a linked tag item: it prefers a
 * localized VMSearchFilterType title and otherwise falls back to fixed Dutch phrases per scope.
 * Two references are equal when their keys are equal.
 */
package nl.mirofen.android.lib.models.content;

import android.content.Context;
import android.os.Parcel;

import app.core.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data type for references to tags.
 *
 * The identifier has the form TAG-ID-FILTER, where:
 *   TAG-ID is the code of the tag
 *   FILTER is one of the scopes below
 * "position" indicates order.
 */
public class VMTagReferenceItem extends VMCollectable {

	public static final String SCOPE_EDITORIALS = "editorials";
	public static final String SCOPE_PROGRAMS   = "programs";
	public static final String SCOPE_SERIES     = "series";
	public static final String SCOPE_FILMS      = "films";
	public static final String SCOPE_ALL        = "all";

	public static final String TAGREF_ITEM_ID       = "id";
	public static final String TAGREF_ITEM_POSITION = "position";
	public static final String TAGREF_ITEM_FILTER   = "filter";
	public static final String TAGREF_ITEM_TAG      = "tag";

    public String filter  = null; /* "filter" */
    public String tag     = null; /* "tag"    */

	/**
	 * No constructor or parser here sets this field, so it must be assigned before getDisplayTitle
	 * can return a non-empty title.
	 */
	public VMTagItem tagItem = null;

	public VMTagReferenceItem() {
		// With a null tag item the delegate constructor leaves key, filter and tag null and
		// position 0.
		this(null, null);
	}

	public static VMTagReferenceItem fromJson(final JSONObject jsonObject) {
		VMTagReferenceItem tagReference = null;

		if(jsonObject == null) {
			return null;
		}

		final String jsonId = jsonObject.optString(TAGREF_ITEM_ID);
		if(jsonId == null) {
			return null;
		}

		final String jsonTag = jsonObject.optString(TAGREF_ITEM_TAG);
		if(jsonTag == null) {
			return null;
		}

		final String jsonFilter = jsonObject.optString(TAGREF_ITEM_FILTER);
		if(jsonFilter != null) {
			// Position defaults to 1 here, unlike 0 in readJson and -1 in the tag-item
			// constructor.
			final int jsonPosition = jsonObject.optInt(TAGREF_ITEM_POSITION, 1);

			tagReference = new VMTagReferenceItem();
			tagReference.key        = VMCollectableKey.fromString(jsonId);
			tagReference.position   = jsonPosition;
			tagReference.filter     = jsonFilter;
			// The tag code comes from the id through extractTagId, not from the JSON "tag" value,
			// which only gates creation; for example, id "<prefix>Xabc-films" gives tag "abc".
			tagReference.tag        = VMTagItem.extractTagId(jsonId);
		}

		return tagReference;
	}

	public static VMTagReferenceItem fromTagRef(final String refId, final int position) {
		int ndash;

		VMTagReferenceItem tagReference = null;
		// After the prefix and one separator character, text before the first dash becomes the tag
		// and text after it becomes the filter; for example, "<prefix>Xabc-series" gives tag "abc"
		// and filter "series". A remainder with no dash makes substring throw
		// StringIndexOutOfBoundsException.
		if(refId != null && refId.startsWith("nl.v-m.tag-ref")) {
			String ref = refId.substring(15);
			ndash = ref.indexOf("-");
			String tag = ref.substring(0, ndash);
			String filter = ref.substring(ndash + 1);

			tagReference = new VMTagReferenceItem();
			tagReference.key = VMCollectableKey.fromString(refId);
			tagReference.position = position;
			tagReference.tag = tag;
			tagReference.filter = filter;
		}

		return tagReference;
	}

	@Override
	public boolean equals(final Object other) {
		if(other instanceof VMTagReferenceItem) {
			final VMTagReferenceItem otherRef = (VMTagReferenceItem)other;
			// Equality depends only on the key; position, filter and tag are ignored.
			return otherRef.key.equals(key);
		} else {
			return false;
		}
	}

	// Read objects from the JSONObject
	@Override
    public void readJson(final JSONObject jsonObject)
	{
		final String jsonId = jsonObject.optString(TAGREF_ITEM_ID, null);
		if(jsonId == null) {
			// When "id" is missing the method returns early and leaves every field as it was.
			return;
		}

		key = new VMCollectableKey(jsonId, VMCollectableType.getTagReference());
		position = jsonObject.optInt(TAGREF_ITEM_POSITION, 0);
		tag = jsonObject.optString(TAGREF_ITEM_TAG, null);
		filter = jsonObject.optString(TAGREF_ITEM_FILTER, null);
	}

	/**
	 * Returns true if tag reference item is available.
	 */
    @Override
    public boolean isAvailable() {
		// Only tag and key are checked; a null filter still counts as available.
		return (tag != null && key != null);
	}

    @Override
	public String toString() {
		return 
		"[VMTagReferenceItem id="+
		key.toString() +
		",position="+
		position +
		",filter="+
		filter +
		",tag="+
		tag +
		"]";
	}

	public String getDisplayTitle(Context context) {
		return formatTitle(tagItem, context);
	}

	public String formatTitle(VMTagItem item, final Context context) {

		if (filter == null || item == null) return "";
		// Known filter codes map to a search filter type whose localized title is used as a format
		// string with the tag title; this needs a non-null context.
		final VMSearchFilterType searchFilterType = VMSearchFilterType.fromCode(filter);

		// Without a filter type or context, the fixed phrases apply; for example, filter "series"
		// with title "Foo" gives "Foo SERIES", and an unlisted filter "x" gives "x over Foo".
		final String title = (
				searchFilterType != null && context != null
				? String.format(searchFilterType.getTitle(context), item.title)
				: ((filter.equals(SCOPE_ALL))
					? "ALLES OVER " + item.title
					: (filter.equals(SCOPE_SERIES))
						? item.title + " SERIES"
						: (filter.equals(SCOPE_PROGRAMS))
						? item.title + " OP TV"
						: (filter.equals(SCOPE_EDITORIALS))
							? item.title + " EXTRA'S"
							: filter.equals(SCOPE_FILMS)
								? item.title + " FILMS"
								: filter + " over " + item.title
				)
		);

		// The result is upper-cased with the app's default locale, so "Foo SERIES" becomes "FOO
		// SERIES".
		return title.toUpperCase(AppConfig.DEFAULT_LOCALE);
	}

	public JSONObject toJson() {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			jsonObject.put(TAGREF_ITEM_ID, key.toString());
			jsonObject.put(TAGREF_ITEM_POSITION, position);
			jsonObject.put(TAGREF_ITEM_FILTER, filter);

			// Only write the tag part of the key identifier
			if (tagIdOnly) {
				String tagId = key.identifier;
				int ndash;
				if ((ndash = tagId.indexOf("-")) > 0) {
					tagId = tagId.substring(0, ndash);
				}
				jsonObject.put(TAGREF_ITEM_TAG, tagId);
			} else {
				jsonObject.put(TAGREF_ITEM_TAG, tag);
			}

		} catch (final JSONException e) {
			// Any JSONException makes the method return null rather than a partly filled object.
			jsonObject = null;
		}

		return jsonObject;
	}

	private boolean tagIdOnly = false;

	public VMTagReferenceItem(final VMTagItem tagItem, final String filter) {
		if(tagItem != null) {
			// The identifier is the tag code plus "-" and the filter; for example, code "abc" with
			// filter "films" gives "abc-films", and a null filter gives just "abc".
			final String identifier = tagItem.code + (filter == null ? "" : "-" + filter);
			key = new VMCollectableKey(VMCollectableType.getTagReference(), identifier);
			position = -1;
			this.filter = filter;
			this.tag = tagItem.code;
		} else {
			key = null;
			position = 0;
			this.filter = null;
			this.tag = null;
		}
	}

	@Override
    public int describeContents() {
		return 0;
	}
	
	@Override
    public void writeToParcel(Parcel parcel, int flags) {
	}
}
