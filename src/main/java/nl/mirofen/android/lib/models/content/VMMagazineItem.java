/*
 * Models a downloadable magazine issue. readJson fills the key, position, title2, subtitle2, size,
 * data URI and cover image, and isAvailable accepts the item only when all the required parts are
 * present. The Parcel constructor reads back, in the same order, what writeToParcel writes.
 */
package nl.mirofen.android.lib.models.content;

import app.core.AppConfig;

import android.os.Parcel;
import android.os.Parcelable;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;

import org.json.JSONObject;

public class VMMagazineItem extends VMCollectableDetail {

	public String title2;
	public String subtitle2;
	public long size = 0;
	public String dataUri;
	public VMMediaElement coverImage;
	
	public VMMagazineItem( ) {
		super( );
		this.defaultAccessLevel = AppConfig.accessLevels.magazine;
	}
	
	@Override
    public int getCount( ) {

		// A magazine has no count, and getYearText returns null, so no year label is shown.
		return 0;
	}
	
	@Override
	public String getYearText( ) {
		
		return null;
	}
	
	@Override
	public long getTimeOffset( long time ) {
	
		// For a non-negative time the result is negative, near Long.MIN_VALUE.
		return time - Long.MAX_VALUE;
	}
	
	@Override
	public void readJson( JSONObject json ) {
		
		// There is no null check, so json must be non-null. A missing id yields a null itemId,
		// which is passed to the key as is.
		String itemId = json.optString( "id" , null );
		
		this.key = new VMCollectableKey( itemId , VMCollectableType.getMagazine( ) );
		this.position = json.optInt( "position" , 0 );
		this.title2 = json.optString( "title" , null );
		this.subtitle2 = json.optString( "subtitle" , null );
		this.size = json.optLong( "size" , 0l );
		this.dataUri = json.optString( "data_uri" , null );
		// The cover image is built without a parent detail.
		this.coverImage = VMMediaElement.fromVideoFields( null, json.optJSONObject( "cover_image" ) );
	}
	
	@Override
	public boolean isAvailable( ) {

		// Every part must hold: a valid key, a non-empty title2 and dataUri, a cover with an
		// image, and a positive size. A size of 0, the default when "size" is missing, makes the
		// item unavailable.
		return this.key != null && this.key.isValid( ) && title2 != null && !title2.isEmpty( ) && dataUri != null && !dataUri.isEmpty( ) && coverImage != null && coverImage.hasImage( ) && size > 0;
	}
	
	@Override
	public int describeContents( ) {
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		// The read order in the Parcel constructor must match: the superclass fields (key and
		// position among them), then title2, subtitle2, size, dataUri, coverImage.
		super.writeToParcel( dest , flags );
		dest.writeString( this.title2 );
		dest.writeString( this.subtitle2 );
		dest.writeLong( this.size );
		dest.writeString( this.dataUri );
		dest.writeParcelable( this.coverImage , flags );
	}
	
	public VMMagazineItem(Parcel in ) {
		super( in );
		this.title2 = in.readString( );
		this.subtitle2 = in.readString( );
		this.size = in.readLong( );
		this.dataUri = in.readString( );
		this.coverImage = in.readParcelable( VMMediaElement.class.getClassLoader( ) );
	}
	
	public static final Parcelable.Creator<VMMagazineItem> CREATOR = new Parcelable.Creator<VMMagazineItem>( ) {
		@Override
		public VMMagazineItem createFromParcel( Parcel source ) {
			return new VMMagazineItem( source );
		}
		
		@Override
		public VMMagazineItem[] newArray( int size ) {
			return new VMMagazineItem[ size ];
		}
	};
}
