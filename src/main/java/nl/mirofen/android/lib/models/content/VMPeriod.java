/*
 * A time span with start and end values in seconds, where 0 means unset. It can be read from JSON
 * with "st"/"et" keys or with start/end keys; string values may be numeric or ISO timestamps. It
 * offers duration, containment and offset checks and travels through a Parcel as two longs.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;

import nl.mirofen.android.lib.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class VMPeriod implements Parcelable {

	public static final Creator< VMPeriod > CREATOR = new Creator< VMPeriod >( ) {
		@Override
		public VMPeriod createFromParcel( Parcel source ) {
			return new VMPeriod( source );
		}
		
		@Override
		public VMPeriod[] newArray( int size ) {
			return new VMPeriod[ size ];
		}
	};
	public long start = 0;
	public long end = 0;
	
	public VMPeriod( ) {
	
		this.start = 0;
		this.end = 0;
	}
	
	public VMPeriod( JSONObject json ) {
		
		if( json != null ) {
			this.start = json.optLong( "st" , 0 );
			this.end = json.optLong( "et" , 0 );
		}
	}

	public VMPeriod( String start1, String end1 ) {
	
		this.end = 0;
		this.start = 0;

		try {
			// Long.valueOf throws NumberFormatException for a null or non-numeric string, which
			// sends the input to the ISO parsing below. For example, "100" and "160" give start
			// 100 and end 160.
			long start0 = Long.valueOf( start1 );
			long end0 = Long.valueOf( end1 );
			
			if ( start0 > 0 && end0 > 0 ) {
				this.start = start0;
				this.end = end0;
				return;
			}
		} catch( NumberFormatException ignored ) { }
		
		// This path is also reached when both values are numeric but one of them is not positive.
		if( start1 != null ) {
			this.start = Util.parseIsoTimestamp( start1 , true );
		}
		
		if( end1 != null ) {
			this.end = Util.parseIsoTimestamp( end1 , true );
		}
	}
	
	public VMPeriod( Parcel in ) {
		this.start = in.readLong( );
		this.end = in.readLong( );
	}
	
	public int getDuration( ) {
		return ( int ) ( this.end - this.start );
	}
	
	public int getDurationMinutes( ) {
		int seconds = getDuration( );
		// For example, 150 seconds gives 2 and 59 gives 0. A negative duration also gives 0.
		if( seconds > 59 ) {
			return seconds / 60;
		}
		
		return 0;
	}
	
	public boolean contains( long seconds ) {
		// Both ends are inclusive.
		return seconds >= this.start && seconds <=this.end;
	}
	
	public boolean hasEndedBefore( long seconds ) {
		// An end of 0 means the period never counts as ended.
		return this.end != 0 && this.end < seconds;
	}

	public int offsetOf( long seconds ) {
		// With start 100 and end 200: 150 gives 50, 50 gives 0 (the offset is clamped), and 200
		// gives -1.
		if ( seconds >= this.end ) {
			return -1;
		} else {
			int offset = ( int ) ( seconds - this.start );
			return offset > 0 ? offset : 0;
		}
	}

	public String getLabel( ) {
		
		return " | " + getDurationMinutes( ) + "m";
	}
	
	public boolean isOver( long time ) {
		
		// Unlike hasEndedBefore, an end of 0 makes any non-negative time count as over.
		return time >= this.end;
	}
	
	public boolean isValid( ) {
		
		return this.start > 0 && this.end > 0 && this.start < this.end;
	}
	
	public static VMPeriod fromJson( JSONObject json ) {
		String start = null, end = null;
		if( json != null ) {
			// The "startdate"/"enddate" keys win over "start"/"end". With neither pair present,
			// both strings are null and the result is 0 to 0.
			if( json.has( "startdate" ) ) {
				start = json.optString( "startdate" , null );
				end = json.optString( "enddate" , null );
			} else if( json.has( "start" ) ) {
				start = json.optString( "start" , null );
				end = json.optString( "end" , null );
			}
		}
		
		return new VMPeriod( start , end );
	}
	
	public static VMPeriod fromCompactJson( JSONObject json ) {

		VMPeriod period = new VMPeriod();
		// Reads the same keys as the JSONObject constructor, but json must be non-null here.
		period.start = json.optLong( "st", 0 );
		period.end = json.optLong( "et" , 0 );

		return period;
	}

	public JSONObject toJson( ) {
	
		JSONObject json = null;
		try {
			json = new JSONObject( );
			// Written as numbers. fromJson reads them back with optString, so positive values take
			// the numeric path.
			json.put( "start" , this.start );
			json.put( "end" , this.end );
		} catch( JSONException e ) { }
		
		return json;
	}
	
	public String getStartText( ) {
	
		return Util.formatTime( this.start );
	}
	
	@Override
	public String toString( ) {
		
		return new StringBuilder( ).append( "[VMPeriod start=" ).append( this.start ).append( ",end=" ).append( this.end ).append( "]" ).toString( );
	}
	
	@Override
	public int describeContents( ) {
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest , int flags ) {
		dest.writeLong( this.start );
		dest.writeLong( this.end );
	}
}
