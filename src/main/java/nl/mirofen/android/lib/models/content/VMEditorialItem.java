/*
 * Models an editorial article. readJson maps an article JSON object onto the inherited collectable
 * fields and onto the polls, giveaway, link, action flag and depublication time declared here.
 * writeToParcel and the Parcel constructor carry the same extra state, in matching order, after
 * the superclass state. The item's year comes from its publication timestamp. Two nested types
 * describe topics: TopicGroup is a titled group of entries parsed from JSON, and VMTopicElement is
 * one entry; parseAll sorts entries by position, and each entry can be parceled on its own.
 */
package nl.mirofen.android.lib.models.content;

import app.config2.ConfigStore;
import app.content.PollOption;
import app.content.WinnersResult;
import app.core.AppConfig;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMLinkElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.content.elements.VMVideoElement;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMEditorialItem extends VMCollectableDetail {
	
    // Model constants
	public static final String EDITORIAL_ITEM_TITLE = "title";
	public static final String EDITORIAL_ITEM_SUBTITLE = "subtitle";
    public static final String EDITORIAL_ITEM_POLLS = "polls";

    public static final String EDITORIAL_ITEM_DESCRIPTION = "description";
    public static final String EDITORIAL_ITEM_IMAGE = "image";
    public static final String EDITORIAL_ITEM_REVIEW = "review";
    public static final String EDITORIAL_ITEM_VIDEOS = "videos";
    public static final String EDITORIAL_ITEM_TOPICS = "topics";
    
    public static final String EDITORIAL_ITEM_SERIES = "series";
    public static final String EDITORIAL_ITEM_MEDIAS = "media";    
    public static final String EDITORIAL_ITEM_FLEXIBLE_ELEMENTS = "flexible_elements";
    public static final String EDITORIAL_ITEM_TAG_CODES = "tag_codes";
    public static final String EDITORIAL_PUBLICATION = "publication";
    public static final String EDITORIAL_DEPUBLICATION = "depublication";
    public static final String EDITORIAL_ITEM_LINK = "link";
    public static final String EDITORIAL_ITEM_ACTION = "action_completed";
	public static final String EDITORIAL_ITEM_SETTINGS = "settings";

	public static final String EDITORIAL_ITEM_RELATED_COLLECTABLE = "related_collectable";
	public static final String EDITORIAL_ITEM_RELATED_COLLECTIONS = "related_collectable_collections";

    public static final String EDITORIAL_ITEM_GIVEAWAY = "giveaway";
    
    /**
     * Holds only polls that have a title. It is set only when at least one such poll is found, so
     * an array read from JSON is never empty.
     */
    public PollOption[] polls;
    public WinnersResult giveaway;

	public static final String SETTING_TINT_COLOR = "tint_color";
	public static final String SETTING_ENABLED = "enabled";
	public static final String SETTING_ACCESS_LEVEL = "access_level";
	public static final String SETTING_EXCLUSIVE_TEXT = "exclusive_text";
	public VMLinkElement link;
	public boolean actionCompleted;
	/**
	 * Parsed the same way as the inherited timestamp, which holds the publication time.
	 */
	public long depublicationDate;
	
	public VMEditorialItem( ) {
		super( );
		// The default access level for articles comes from the app configuration. Other item types
		// in this package pick their own entry.
		this.defaultAccessLevel = AppConfig.accessLevels.editorial;
	}
	
	@Override
	public int getCount( ) {
	
		// Returns the calendar year of the publication timestamp. It returns 0 when the timestamp
		// is not positive, for example when no publication was parsed, and getYearText then shows
		// "0".
		return this.timestamp > 0 ? Util.getYearFromSeconds( timestamp ) : 0;
	}
	
	@Override
	public String getYearText( ) {
	
		return String.valueOf( getCount( ) );
	}
	
	@Override
	public long getTimeOffset( long time ) {
	
		// The result is positive once time is past publication. It uses the same unit as
		// timestamp.
		return time - timestamp;
	}
	
	@Override
    public boolean isAvailable( ) {
		// An item with no title, or an empty one, is unavailable whatever the superclass decides.
		return title != null && !title.isEmpty( ) && super.isAvailable( );
	}
	
	@Override
	public void readJson( JSONObject json ) {
	
		if( json != null ) {
			// The null default makes a missing id come back as null. The early return then leaves
			// every field as it was.
			String itemId = json.optString( "id", null );
			if( itemId == null ) {
				return;
			}

			this.key = new VMCollectableKey( itemId , VMCollectableType.getArticle( ) );
			// Both fields start from the same JSON value.
			this.position = json.optInt( "position" , 0 );
			this.originalPosition = json.optInt( "position" , 0 );
			// optString returns "" for a missing key, so fromString receives "" when there is no
			// top series.
			this.ownKey = VMCollectableKey.fromString( json.optString( "top_series_id" ) );

			this.series = VMSeriesItem.fromJson( json.optJSONObject( EDITORIAL_ITEM_SERIES ) );

			// A null default, not "", so isAvailable rejects an article without a title.
			this.title = json.optString( EDITORIAL_ITEM_TITLE , null );
			this.subtitle = json.optString( EDITORIAL_ITEM_SUBTITLE , null );

			this.timestamp = Util.parseIsoTimestamp( json.optString( EDITORIAL_PUBLICATION ), true );
			this.depublicationDate = Util.parseIsoTimestamp( json.optString( EDITORIAL_DEPUBLICATION ), true );

			this.description = new VMEditorialElement( json.optJSONObject( EDITORIAL_ITEM_DESCRIPTION ) );

			this.flexibleElements = VMFlexibleEditorialElement.fromJsonArray( this, json.optJSONArray( EDITORIAL_ITEM_FLEXIBLE_ELEMENTS ) );
            this.primaryElement = VMEditorialElement.fromJson( json.optJSONObject( EDITORIAL_ITEM_REVIEW ) );
            this.mediaElement = VMMediaElement.fromVideoFields( this, json.optJSONObject( EDITORIAL_ITEM_IMAGE ) );
            this.mediaCollection = VMMediaCollection.create( this, json.optJSONArray( EDITORIAL_ITEM_MEDIAS ) );

			// Map the associated videos
			JSONArray videos = json.optJSONArray( EDITORIAL_ITEM_VIDEOS );
			// The video array is left as it was when the key is missing or the array is empty.
			if( videos != null && videos.length() > 0 ) {
				VMVideoElement[] tempVideos = new VMVideoElement[videos.length( )];
				JSONObject element;
				for( int i = 0, length = videos.length( ); i < length; i++ ) {
					element = videos.optJSONObject( i );
					if( element != null ) {
						// Entries that are not JSON objects leave null slots in tempVideos.
						// orderByPlatform receives the array with those gaps still in place.
						tempVideos[ i ] = new VMVideoElement( element, this );
					}
				}

				this.videoElements = VMVideoElement.orderByPlatform( tempVideos );
			}

            parseTopics( json );

			JSONArray codes = json.optJSONArray( EDITORIAL_ITEM_TAG_CODES );
			if( codes != null && codes.length( ) > 0 ) {
				List<String> tempCodes = new ArrayList<>( );
				int length = codes.length( );
				String temp;
				for( int i = 0; i < length; i++ ) {
					temp = codes.optString( i );
					// Empty codes are skipped. If nothing remains, the existing flags are kept.
					if( temp != null && !temp.isEmpty( ) ) {
						tempCodes.add( temp );
					}
				}

				if( tempCodes.size( ) > 0 ) {
					this.flags = tempCodes.toArray( new String[ tempCodes.size( ) ] );
				}
			}

			this.link = new VMLinkElement( json.optJSONObject( EDITORIAL_ITEM_LINK ) );

			JSONArray pollsJson = json.optJSONArray( EDITORIAL_ITEM_POLLS );
			if( pollsJson != null && pollsJson.length( ) > 0 ) {
				List<PollOption> tempPolls = new ArrayList<>( );
				int i = 0;
				int length = pollsJson.length( );
				PollOption cur = null;
				while( i < length ) {
					// A non-object entry still builds a PollOption from null, and hasTitle decides
					// whether it is kept.
					cur = new PollOption( pollsJson.optJSONObject( i ) );
					if( cur.hasTitle( ) ) {
						tempPolls.add( cur );
					}
					i++;
				}

				if( tempPolls.size( ) > 0 ) {
					this.polls = tempPolls.toArray( new PollOption[ tempPolls.size( ) ] );
				}
			}

			this.giveaway = WinnersResult.fromJson( json.optJSONObject( EDITORIAL_ITEM_GIVEAWAY ) );

			this.settings = ConfigStore.fromJsonArray( json.optJSONArray( EDITORIAL_ITEM_SETTINGS ) );

			this.actionCompleted = json.optBoolean( EDITORIAL_ITEM_ACTION, false );

			// The cast assumes createCollectable returns a VMCollectableDetail for the
			// related-collectable object.
			this.parentDetail = ( VMCollectableDetail ) VMCollectableType.createCollectable( json.optJSONObject( EDITORIAL_ITEM_RELATED_COLLECTABLE ), null );

			JSONArray relatedCollections = json.optJSONArray( EDITORIAL_ITEM_RELATED_COLLECTIONS );
			if( relatedCollections != null && relatedCollections.length( ) > 0 ) {
				int i = 0;
				int length = relatedCollections.length( );
				VMCollectableCollection collection = null;
				List<VMCollectableCollection> temp = new ArrayList<>( );
				while( i < length ) {
					collection = VMCollectableCollection.fromJson( relatedCollections.optJSONObject( i ) );
					// Collections that fail to parse or have no collectables are dropped, and
					// collections is replaced only when at least one is left.
					if( collection != null && collection.hasCollectables( ) ) {
						temp.add( collection );
					}
					i++;
				}

				if( temp.size( ) > 0 ) {
					this.collections = temp.toArray( new VMCollectableCollection[ temp.size( ) ] );
				}
			}
		}
	}

    /**
     * A titled group of topic entries, built only through parse.
     */
    public static class TopicGroup {

		private String title;
        private boolean showPositions;
        private VMTopicElement[ ] topics;
		/**
		 * Returns null for a null object. A missing "title" gives "" and a missing "positions"
		 * gives false, following the org.json opt defaults.
		 */
		public static TopicGroup parse(VMCollectableDetail collectableDetail, JSONObject json) {

			if( json == null ) {
				return null;
			}

			TopicGroup result = new TopicGroup();
			result.title =json.optString( "title" );
			result.showPositions =json.optBoolean( "positions" );
			result.topics = VMTopicElement.parseAll(collectableDetail, json.optJSONArray( "topics" ));

			return result;
		}

		public VMTopicElement getTopicAt(int index) {
			// Returns null for a negative index, an index past the end, or a group without topics.
			// A slot that parseAll left null also comes back as null.
			return this.topics != null && this.topics.length > index && index > -1 ? this.topics[index] : null;
		}

		public String getTitle() {
			return this.title != null ? this.title.trim( ) : null;
		}

		public int getTopicCount() {
			return this.topics == null ? 0 : this.topics.length;
		}
		
	}

	public static class VMTopicElement implements Parcelable {

		private int position;
		private String title;
		private String text;
		private VMLinkElement link;
		private VMMediaElement image;

		/**
		 * Returns null for a null or empty array; otherwise the result has one slot per input
		 * entry. Entries that are not objects stay null and sort to the front, and the rest sort
		 * by ascending position. For example, an input with positions 3 and 1 plus a string yields
		 * [null, position 1, position 3].
		 */
		public static VMTopicElement[] parseAll(VMCollectableDetail collectableDetail, JSONArray entries) {

			if( entries == null || entries.length( ) <= 0 ) {
				return null;
			}

			int length = entries.length( );
			VMTopicElement[] result = new VMTopicElement[length];
			JSONObject entry;
			for( int i = 0; i < entries.length( ); i++ ) {
				entry = entries.optJSONObject( i );
				if( entry != null ) {
					result[i] = VMTopicElement.parse(collectableDetail, entry);
				}
			}

			if (length > 0) {
				Arrays.sort(result, new Comparator<VMTopicElement>() {
					@Override
					public int compare(VMTopicElement o1, VMTopicElement o2) {
						if( o1 == null && o2 == null ) {
							return 0;
						} else if( o1 == null && o2 != null ) {
							return -1;
						} else if( o1 != null && o2 == null ) {
							return 1;
						}
						// Sorts in ascending position order. Equal positions compare as 0, so
						// Arrays.sort keeps their input order.
						return positionOf(o1) - positionOf(o2);
					}
				});
			}

			return result;
		}
		
		public static VMTopicElement parse(VMCollectableDetail collectableDetail, JSONObject json) {

			if( json == null ) {
				return null;
			}

			VMTopicElement result = new VMTopicElement();
			result.position = json.optInt( "position" );
			// Missing keys give "" rather than null, which is why hasTitleAndText checks for both.
			result.title = json.optString( "title" );
			result.text = json.optString( "text" );
			result.image = VMMediaElement.fromVideoFields(collectableDetail, json.optJSONObject( "image" ));
			result.link = VMLinkElement.fromJson( json.optJSONObject( "link" ) );

			return result;
		}

		public String getText() {
			return this.text != null ? this.text.trim( ) : null;
		}

		public VMMediaElement getImage() {
			return this.image;
		}

		public VMLinkElement getLink() {
			return this.link;
		}

		public int getPosition() {
			return this.position;
		}

		public String getTitle() {
			return this.title != null ? this.title.trim( ) : null;
		}

		/**
		 * Null and empty values both count as missing, because optString yields "" for missing
		 * keys.
		 */
		public boolean hasTitleAndText() {
			return this.title != null && !this.title.isEmpty( ) && this.text != null && !this.text.isEmpty( );
		}

		@Override
		public int describeContents( ) {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags ) {
			// The write order is position, title, text, link, image. The Parcel constructor reads
			// back in exactly this order.
			dest.writeInt( this.position );
			dest.writeString( this.title );
			dest.writeString( this.text );
			dest.writeParcelable( this.link, flags );
			dest.writeParcelable( this.image, flags );
		}

		public VMTopicElement() {
			super( );
		}

		protected VMTopicElement( Parcel in ) {
			this.position = in.readInt( );
			this.title = in.readString( );
			this.text = in.readString( );
			this.link = in.readParcelable( VMLinkElement.class.getClassLoader( ) );
			this.image = in.readParcelable( VMMediaElement.class.getClassLoader( ) );
		}

		public static final Parcelable.Creator< VMTopicElement> CREATOR = new Parcelable.Creator< VMTopicElement>( ) {
			@Override
			public VMTopicElement createFromParcel( Parcel source ) {
				return new VMTopicElement( source );
			}

			@Override
			public VMTopicElement[] newArray( int size ) {
				return new VMTopicElement[ size ];
			}
		};

		/**
		 * Read by the comparator in parseAll. The element must not be null.
		 */
		static int positionOf(VMTopicElement element) {
			return element.position;
		}

	}

	public static final Creator< VMEditorialItem> CREATOR = new Parcelable.Creator<VMEditorialItem>() {
		@Override
		public VMEditorialItem createFromParcel( Parcel source ) {

			return new VMEditorialItem( source );
		}

		@Override
		public VMEditorialItem[] newArray( int size ) {
			return new VMEditorialItem[ size ];
		}
	};

	/**
	 * Writes the superclass fields, then link, polls, giveaway, actionCompleted and
	 * depublicationDate. The Parcel constructor reads them in the same order.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {

		super.writeToParcel( dest, flags );
		dest.writeParcelable( this.link, flags );
		// PollOption and WinnersResult are not Parcelable, so their fields are written one by
		// one. A count of -1 and a 0 marker stand for null.
		dest.writeInt( this.polls != null ? this.polls.length : -1 );
		if( this.polls != null ) {
			for( PollOption poll : this.polls ) {
				dest.writeString( poll.title );
				dest.writeString( poll.returnCode );
				dest.writeParcelable( poll.image, flags );
				dest.writeInt( poll.voted ? 1 : 0 );
				dest.writeFloat( poll.fraction );
			}
		}
		dest.writeInt( this.giveaway != null ? 1 : 0 );
		if( this.giveaway != null ) {
			dest.writeString( this.giveaway.returnCode );
			dest.writeString( this.giveaway.previousWinners );
		}
		dest.writeInt( this.actionCompleted ? 1 : 0 );
		dest.writeLong( this.depublicationDate );
	}

	public VMEditorialItem( Parcel in ) {

		super( in );
		this.link = in.readParcelable( VMLinkElement.class.getClassLoader( ) );
		// A count of -1 leaves polls null. A count of 0 produces an empty array.
		int pollCount = in.readInt( );
		if( pollCount >= 0 ) {
			this.polls = new PollOption[ pollCount ];
			for( int i = 0; i < pollCount; i++ ) {
				// Each poll is built from a null object and then filled field by field, in the
				// order writeToParcel used.
				this.polls[ i ] = new PollOption( null );
				this.polls[ i ].title = in.readString( );
				this.polls[ i ].returnCode = in.readString( );
				this.polls[ i ].image = in.readParcelable( VMMediaElement.class.getClassLoader( ) );
				this.polls[ i ].voted = in.readInt( ) != 0;
				this.polls[ i ].fraction = in.readFloat( );
			}
		}
		if( in.readInt( ) != 0 ) {
			this.giveaway = new WinnersResult( null );
			this.giveaway.returnCode = in.readString( );
			this.giveaway.previousWinners = in.readString( );
		}
		this.actionCompleted = in.readInt( ) != 0;
		this.depublicationDate = in.readLong( );
	}
}
