/*
 * Defines descriptors for collectable content types. Each descriptor pairs a type id with a short
 * name, a label string resource, a sort order and the class to instantiate. Static getters build
 * each descriptor on first call and reuse it after that. getTypesByName collects them into a map
 * keyed by type id. createCollectable uses a descriptor to build an item reflectively from JSON
 * and stores that JSON in BookmarkCache. Descriptors travel through a Parcel as five values,
 * written and read in the same order, with the item class rebuilt from its name.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;

import org.json.JSONObject;

import cache.BookmarkCache;
import channels.Channel;

/**
 * Descriptor shared by reference: the getters hand out the same instance on every call, so
 * changing a public field changes it for every user of that type.
 */
public class VMCollectableType implements Parcelable {

	/* Lazily created collectable types */

	private static VMCollectableType category;
	/**
	 * Each static field holds the instance its matching getter creates; it stays null until that
	 * getter is first called.
	 */
	private static VMCollectableType editorialLayout;
	private static VMCollectableType editorialPanel;
	private static VMCollectableType editorialSeries;
	private static VMCollectableType production;
	private static VMCollectableType season;
	private static VMCollectableType series;
	private static VMCollectableType episode;
	private static VMCollectableType movie;
	private static VMCollectableType program;
	private static VMCollectableType programGap;
	private static VMCollectableType article;
	private static VMCollectableType videoArticle;
    private static VMCollectableType galleryArticle;
	private static VMCollectableType textPoll;
	private static VMCollectableType giveaway;
	private static VMCollectableType tagAttribute;
	private static VMCollectableType nicamTag;
	private static VMCollectableType genreTag;
	private static VMCollectableType specialTag;
	private static VMCollectableType broadcast;
    private static VMCollectableType channel;
	private static VMCollectableType magazine;
	private static VMCollectableType person;
	private static VMCollectableType searchItem;
	private static VMCollectableType tagReference;
	private static VMCollectableType editorialGenre;

	/**
	 * Convenience access to collectable type data, keyed by type id.
	 */
	private static HashMap<String, VMCollectableType> typesByName;

	/**
	 * These constants are not derived from the descriptors: getSeries uses the short name "serie",
	 * not SERIES, and SEARCH matches no typeName set below.
	 */
	public static final String PRODUCTION = "production";
	public static final String EPISODE = "episode";
	public static final String SERIES = "series";
	public static final String SEASON = "season";
	public static final String MOVIE = "movie";
	public static final String PROGRAM = "program";
	public static final String ARTICLE = "article";
    public static final String PERSON = "person";
    public static final String SEARCH = "search";

	/**
	 * Rebuilds descriptors through the parcel constructor, so the read order there must match
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<VMCollectableType> CREATOR = new Parcelable.Creator<VMCollectableType>() {
		public VMCollectableType createFromParcel(Parcel in) {
			return new VMCollectableType(in);
			
		}
	
		// Returns an array of nulls of the requested size, as Parcelable requires.
		public VMCollectableType[] newArray(int size) {
			return new VMCollectableType[size];
		}
	};

	/**
	 * Denotes the type, e.g "nl.v-m.sdb.series".
	 */
	public String typeId;

	/**
	 * Short type name, e.g "category" or "serie".
	 */
	public String typeName;

	/**
	 * String resource for the type's label.
	 */
	public int labelRes;

	/**
	 * Relative order of types, from 10 to 53 in the getters; several types share a value (14, 35
	 * and 41 each appear more than once), so sorting by this alone leaves ties.
	 */
	public int sortOrder;

	/**
	 * Class instantiated for collectables of this type.
	 */
	public Class<?> itemClass;

	/**
	 * Initialize collectable type object by setting corresponding member values.
	 */
	public VMCollectableType(String typeId, String typeName, int typeLabelRes, int typeSortOrder, Class<?> typeClass) {
		// Values are stored as given with no checks; a null typeClass would make createCollectable
		// and writeToParcel fail.
		this.typeId = typeId;
		this.typeName = typeName;
		this.labelRes = typeLabelRes;
		this.sortOrder = typeSortOrder;
		this.itemClass = typeClass;
	}

	/**
	 * Instantiate an object of class VMCollectableType from parcel data.
	 * 
	 * @param in
	 */
	public VMCollectableType(Parcel in) {
		// Reads in the exact order writeToParcel writes: id, short name, label, sort order, class
		// name.
		this.typeId = in.readString();
		this.typeName = in.readString();
		this.labelRes = in.readInt();
		this.sortOrder = in.readInt();
		try {
			// Loads the class by the name written in writeToParcel; if it cannot be found the
			// trace is printed and itemClass stays null.
			this.itemClass = Class.forName(in.readString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and fills an item, or returns null when the JSON is null, when the key from its "id"
	 * field and the type is not valid, when the class is not a VMCollectable, or when
	 * instantiation fails.
	 */
	public static VMCollectable createCollectable(JSONObject collectableObject, VMCollectableType vmCollectableType) {

		Object collectable = null;

		if (collectableObject != null) {

			// optString with a null default gives a null id when "id" is missing, leaving the key
			// check to decide.
			VMCollectableKey collectableKey = new VMCollectableKey(collectableObject.optString("id", null), vmCollectableType);

			if (collectableKey.isValid()) {

				try {
					// The class comes from the key's type and needs an accessible no-argument
					// constructor; otherwise one of the caught exceptions fires and the result
					// stays null.
					collectable = collectableKey.type.itemClass.newInstance();

					// Only a VMCollectable is read from JSON and cached, so the cache receives the
					// object only after a successful readJson.
					if (collectable instanceof VMCollectable) {
						((VMCollectable) collectable).readJson(collectableObject);

                        // Cache the json object
                        BookmarkCache.getInstance().store(collectableObject);
					} else {
						// Instances of other classes are dropped rather than returned, which keeps
						// the cast at the end valid.
						collectable = null;
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}

		}

		// The cast cannot fail because collectable is either null or a VMCollectable at this
		// point.
		return (VMCollectable) collectable;

	}

	/**
	 * Like every getter below, this creates its descriptor on the first call and returns the same
	 * object on later calls.
	 */
	public static VMCollectableType getCategory() {

		if (category == null) {
			// Id "nl.v-m.cat", short name "category", sort order 10, items built as VMSeriesItem.
			category = new VMCollectableType("nl.v-m.cat", "category", R.string.GENERIC_COLLECTABLE_CATEGORY, 10, VMSeriesItem.class);
		}

		return category;
	}

	public static VMCollectableType getEditorialLayout() {

		if (editorialLayout == null) {
			editorialLayout = new VMCollectableType("nl.v-m.editorial.layout", "editorialLayout", R.string.GENERIC_COLLECTABLE_EDITORIAL_LAYOUT, 12,
					VMSeriesItem.class);
		}

		return editorialLayout;
	}

	public static VMCollectableType getEditorialPanel() {

		if (editorialPanel == null) {
			editorialPanel = new VMCollectableType("nl.v-m.editorial.panel", "editorialPanel", R.string.GENERIC_COLLECTABLE_EDITORIAL_PANEL, 11,
					VMSeriesItem.class);
		}

		return editorialPanel;
	}

	public static VMCollectableType getEditorialSeries() {

		if (editorialSeries == null) {
			editorialSeries = new VMCollectableType("nl.v-m.editorial.series", "editorialSeries", R.string.GENERIC_COLLECTABLE_EDITORIAL_SERIES, 11,
					VMEditorialSeriesItem.class);
		}

		return editorialSeries;
	}

	public static VMCollectableType getProduction() {

		if (production == null) {
			production = new VMCollectableType("nl.v-m.sdb.production", "production", R.string.GENERIC_COLLECTABLE_PRODUCTION, 13, VMSeriesItem.class);
		}

		return production;
	}

	public static VMCollectableType getSeason() {

		if (season == null) {
			season = new VMCollectableType("nl.v-m.sdb.season", "season", R.string.GENERIC_COLLECTABLE_SEASON, 14, VMSeriesItem.class);
		}

		return season;
	}

	public static VMCollectableType getSeries() {

		if (series == null) {
			series = new VMCollectableType("nl.v-m.sdb.series", "serie", R.string.GENERIC_COLLECTABLE_SERIE, 15, VMSeriesItem.class);
		}

		return series;
	}

	public static VMCollectableType getEpisode() {

		if (episode == null) {
			episode = new VMCollectableType("nl.v-m.sdb.episode", "episode", R.string.GENERIC_COLLECTABLE_EPISODE, 20, VMContentItem.class);
		}

		return episode;
	}

	public static VMCollectableType getMovie() {

		if (movie == null) {
			movie = new VMCollectableType("nl.v-m.fdb.movie", "movie", R.string.GENERIC_COLLECTABLE_MOVIE, 21, VMContentItem.class);
		}

		return movie;
	}

	public static VMCollectableType getProgram() {

		if (program == null) {
			program = new VMCollectableType("nl.v-m.epg.pg", "program", R.string.GENERIC_COLLECTABLE_PROGRAM, 22, VMContentItem.class);
		}

		return program;
	}

	public static VMCollectableType getProgramGap() {

		if (programGap == null) {
			programGap = new VMCollectableType("nl.v-m.epg.pgap", "programGap", R.string.GENERIC_COLLECTABLE_PROGRAM_GAP, 23, VMContentItem.class);
		}

		return programGap;
	}


	public static VMCollectableType getArticle() {

		if (article == null) {
			article = new VMCollectableType("nl.v-m.editorial.article", "article", R.string.GENERIC_COLLECTABLE_ARTICLE, 30, VMEditorialItem.class);
		}

		return article;
	}

	public static VMCollectableType getVideoArticle() {

		if (videoArticle == null) {
			// Shares the short name "article" with getArticle but has its own type id, so map
			// lookups still tell the two apart.
			videoArticle = new VMCollectableType("nl.v-m.editorial.video-article", "article", R.string.GENERIC_COLLECTABLE_VIDEO_ARTICLE, 35,
					VMEditorialItem.class);
		}

		return videoArticle;
	}

    public static VMCollectableType getGalleryArticle() {

        if (galleryArticle == null) {
            galleryArticle = new VMCollectableType("nl.v-m.editorial.gallery-article", "gallery-article", R.string.GENERIC_COLLECTABLE_GALLERY_ARTICLE, 35,
                    VMEditorialItem.class);
        }

        return galleryArticle;
    }

	public static VMCollectableType getTextPoll() {

		if (textPoll == null) {
			textPoll = new VMCollectableType("nl.v-m.editorial.text-poll", "textPoll", R.string.GENERIC_COLLECTABLE_TEXT_POLL, 33, VMEditorialItem.class);
		}

		return textPoll;
	}

	public static VMCollectableType getGiveaway() {

		if (giveaway == null) {
			giveaway = new VMCollectableType("nl.v-m.editorial.giveaway", "giveaway", R.string.GENERIC_COLLECTABLE_GIVEWAY, 35, VMEditorialItem.class);
		}

		return giveaway;
	}

	public static VMCollectableType getTagAttribute() {

		if (tagAttribute == null) {
			tagAttribute = new VMCollectableType("nl.v-m.tag.attr", "attribute", R.string.GENERIC_COLLECTABLE_TAG_ATTRIBUTE, 40, VMTagItem.class);
		}

		return tagAttribute;
	}

    public static VMCollectableType getEditorialGenre() {
        if (editorialGenre == null) {
            // Same short name "genre", label and sort order 41 as getGenreTag; only the type id
            // "nl.v-m.tag.editorial" separates them.
            editorialGenre = new VMCollectableType("nl.v-m.tag.editorial", "genre", R.string.GENERIC_COLLECTABLE_TAG_GENRE, 41, VMTagItem.class);
        }

        return editorialGenre;
    }

	public static VMCollectableType getNicamTag() {

		if (nicamTag == null) {
			nicamTag = new VMCollectableType("nl.v-m.tag.nicam", "nicam", R.string.GENERIC_COLLECTABLE_TAG_NICAM, 42, VMTagItem.class);
		}

		return nicamTag;
	}

	public static VMCollectableType getGenreTag() {

		if (genreTag == null) {
			genreTag = new VMCollectableType("nl.v-m.tag.genre", "genre", R.string.GENERIC_COLLECTABLE_TAG_GENRE, 41, VMTagItem.class);
		}

		return genreTag;
	}

	public static VMCollectableType getSpecialTag() {

		if (specialTag == null) {
			specialTag = new VMCollectableType("nl.v-m.tag.special", "special", R.string.GENERIC_COLLECTABLE_TAG_SPECIAL, 43, VMTagItem.class);
		}

		return specialTag;
	}

	public static VMCollectableType getBroadcast() {

		if (broadcast == null) {
			// Broadcasts are built as VMBroadcastElement, so createCollectable reads them through
			// that class's readJson.
			broadcast = new VMCollectableType("nl.v-m.epg.bc", "broadcast", R.string.GENERIC_COLLECTABLE_BROADCAST, 50, VMBroadcastElement.class);
		}

		return broadcast;
	}

	public static VMCollectableType getChannel() {

		if (channel == null) {
			// Channel items come from the Channel class, which must also be a VMCollectable for
			// createCollectable to keep the result.
			channel = new VMCollectableType("nl.v-m.channel", "channel", R.string.GENERIC_COLLECTABLE_CHANNEL, 51, Channel.class);
		}

		return channel;
	}

	public static VMCollectableType getMagazine() {

		if (magazine == null) {
			magazine = new VMCollectableType("nl.v-m.magazine", "magazine", R.string.GENERIC_COLLECTABLE_MAGAZINE, 52, VMMagazineItem.class);
		}

		return magazine;
	}

	public static VMCollectableType getPerson() {

		if (person == null) {
			person = new VMCollectableType("nl.v-m.person", "person", R.string.GENERIC_COLLECTABLE_PERSON, 53, VMPersonItem.class);
		}

		return person;
	}

    public static VMCollectableType getSearchItem() {

        if (searchItem == null) {
            // Sort order 14 is the same as season and tag reference.
            searchItem = new VMCollectableType("nl.v-m.search-item", "search_item", R.string.GENERIC_COLLECTABLE_SEARCHITEM, 14, VMSeriesItem.class);
        }

        return searchItem;
    }

	public static VMCollectableType getTagReference() {

		if (tagReference == null) {
			tagReference = new VMCollectableType("nl.v-m.tag-ref", "tag_reference", R.string.GENERIC_COLLECTABLE_TAGREFERENCE, 14, VMContentItem.class);
		}

		return tagReference;
	}


	/**
	 * put replaces any entry with the same typeId, so registering a type twice leaves one entry.
	 */
	private static void register(VMCollectableType type) {
		typesByName.put(type.typeId, type);
	}

	/**
	 * Lazily builds the map of all collectable types, keyed by type id.
	 */
	public static HashMap<String, VMCollectableType> getTypesByName() {

		// The map is built once; later calls return it unchanged even if a getter's field is
		// reset.
		if (typesByName == null) {
			typesByName = new HashMap<String, VMCollectableType>();

			// Each call both creates the descriptor if needed and adds it under its type id.
			register(getCategory());
			register(getEditorialLayout());
			register(getEditorialPanel());
			register(getEditorialSeries());
			register(getProduction());
			register(getSeason());
			register(getSeries());
			register(getEpisode());
			register(getMovie());
			register(getProgram());
			register(getProgramGap());
			register(getArticle());
			register(getVideoArticle());
            register(getGalleryArticle());
			register(getTextPoll());
			register(getGiveaway());
			register(getTagAttribute());
			register(getNicamTag());
            register(getGenreTag());
            register(getSpecialTag());
			register(getBroadcast());
			register(getChannel());
			register(getMagazine());
			register(getPerson());
            register(getSearchItem());
			register(getTagReference());
			// genreTag was already added a few lines up; this second put stores the same instance
			// under the same id, so the 28 calls yield 27 entries.
			register(getGenreTag());
            register(getEditorialGenre());
		}

		// Returns the live map, keyed by type id and not by short name, so changes a caller makes
		// are seen by all later lookups.
		return typesByName;
	}

	@Override
	public int describeContents() {
		// Zero: the parcel holds only strings and ints, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here fixes the read order in the parcel constructor; changing one needs
		// the same change in the other.
		out.writeString(this.typeId);
		out.writeString(this.typeName);
		out.writeInt(this.labelRes);
		out.writeInt(this.sortOrder);
		// Only the class name is written; itemClass must be non-null here, and the receiver must
		// be able to load that name.
		out.writeString(this.itemClass.getName());

	}

}
