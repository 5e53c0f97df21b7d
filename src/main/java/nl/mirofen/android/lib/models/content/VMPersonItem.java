/*
 * Models a person. readJson maps a person JSON object onto the name, image, facts, participations,
 * related collections and dates. applySettings must run afterwards with a Context and config: it
 * swaps in a placeholder image and rebuilds collections, one per distinct role found in
 * participations. When no subtitle is set, applySettings also builds one that lists those role
 * labels. The year helpers use the birth date.
 */
package nl.mirofen.android.lib.models.content;

import app.config2.ConfigStore;
import app.content.CharacterEntry;
import app.core.AppConfig;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMPersonItem extends VMCollectableDetail {
	
	public String role;
	public String gender;
	public VMMediaCollection media;
	public CharacterEntry[ ] participations;
	public String birthplace;
	public long birthDate;
	public long deathDate;
	public String twitterTag;
	public String facebookName;
	
	public VMPersonItem( ) {

		super( );
		this.defaultAccessLevel = AppConfig.accessLevels.person;
	}
	
	@Override
	public int getCount( ) {
		
		return this.birthDate > 0 ? Util.getYearFromSeconds( this.birthDate ) : 0;
	}
	
	@Override
	public String getYearText( ) {
	
		// Returns null rather than "0" when there is no birth date, unlike getCount.
		return this.birthDate > 0 ? String.valueOf( Util.getYearFromSeconds( this.birthDate ) ) : null;
	}
	
	@Override
	public long getTimeOffset( long time ) {
	
		// For a non-negative time the result is negative, near Long.MIN_VALUE.
		return time - Long.MAX_VALUE;
	}

	@Override
	public void applySettings( Context context , ConfigStore config ) {

		if( this.mediaElement == null || this.mediaElement.imageUri == null || this.mediaElement.imageUri.isEmpty( ) ) {
			// readJson always sets an image element, possibly with an empty uri, so this branch is
			// where a person without an image gets the placeholder.
			this.mediaElement = config.getPlaceholderPerson( );
		}

		List< VMRoleType > categoryList = getDistinctCategories( );
		// One collection per distinct role, in the order the sorted participations first show it.
		// A role with no matching participation keeps its collectables unset.
		this.collections = new VMCollectableCollection[ categoryList.size( ) ];
		
		int i = 0;
		List< CharacterEntry > plays = null;
		for( VMRoleType category : categoryList ) {
			
			this.collections[ i ] = new VMCollectableCollection( context.getResources( ).getString( category.singularLabelRes ) , i );
			
			plays = getParticipationsFor( category );
			if( plays != null && plays.size( ) > 0 ) {
				this.collections[ i ].collectables = new VMCollectableDetail[ plays.size( ) ];
				this.collections[ i ].collectableCount = plays.size( );
				
				for( int j = 0; j < plays.size( ); j++ ) {
					this.collections[ i ].collectables[ j ] = ( VMCollectableDetail ) plays.get( j ).collectable;
					// Overwrites position on the shared collectable objects with their index
					// within this role's list.
					this.collections[ i ].collectables[ j ].position = j;
				}
			}
			
			i++;
		}
		
		if( this.subtitle == null ) {
			// Joins the role labels into a phrase: one label stays as is, and labels X, Y, Z
			// become "X, Y en Z".
			i = 0;
			for( VMRoleType category : categoryList ) {
				if( this.subtitle== null ) {
					this.subtitle= context.getResources( ).getString( category.singularLabelRes );
				} else if( ( i + 1 ) == categoryList.size( ) ) {
					this.subtitle += " en " + context.getResources( ).getString( category.singularLabelRes );
				} else {
					this.subtitle+= ", " + context.getResources( ).getString( category.singularLabelRes );
				}
				
				i++;
			}
		}
	}
	
	public String getDisplayName( ) {

		return this.title;
	}
	
	public ArrayList< CharacterEntry > getParticipationsFor( VMRoleType category ) {
		// Matches by hasSameName rather than equality. The result is empty, never null, when there
		// are no participations.
		ArrayList< CharacterEntry > plays = new ArrayList< >( );
		
		if( this.participations != null ) {
			for( CharacterEntry play : this.participations ) {
				if( play.role.hasSameName( category) ) {
					plays.add( play );
				}
			}
		}
		
		return plays;
	}
	
	public ArrayList< VMRoleType > getDistinctCategories( ) {
		ArrayList< VMRoleType > categories = new ArrayList< >( );
		
		if( this.participations != null ) {
			for( CharacterEntry play : this.participations ) {
				// contains relies on VMRoleType equality, so the first occurrence of each role
				// fixes its order.
				if( !categories.contains( play.role ) ) {
					categories.add( play.role );
				}
			}
		}
		
		return categories;
	}
	
	@Override
	public void readJson( JSONObject json ) {

		// The display title is read from "name".
		this.title = json.optString( "name" );
		this.key = VMCollectableKey.fromString( json.optString( "id" ) );

		String imageurl = json.optString( "image" );
		// optString without a default never returns null, so an image element is always created,
		// with "" when the key is missing.
		if( imageurl != null ) {
			this.mediaElement = new VMMediaElement( );
			this.mediaElement.imageUri = imageurl;
		}

		this.gender = json.optString( "gender" );
		this.role = json.optString( "role" );
		this.media = VMMediaCollection.create( this, json.optJSONArray( "media" ) );
		this.contentKey =  VMCollectableKey.create( json.optString( "related_editorial_id" ), null );

		String accessLevelCode = json.optString( "related_editorial_access_level" );
		// This check always passes, so fromCode also receives "" when the key is missing.
		if( accessLevelCode != null ) {
			this.accessLevel = VMAccessLevel.fromCode( accessLevelCode );
		}

		JSONArray facts = json.optJSONArray( "facts" );
		if( facts != null && facts.length( ) > 0 ) {
			List< VMEditorialElement > temp = new ArrayList<>( );
			for( int i = 0; i < facts.length( ); i++ ) {
				VMEditorialElement cur = new VMEditorialElement( facts.optJSONObject( i ) );
				// Facts without text or rating are dropped, and editorialElements is replaced only
				// when at least one remains.
				if( cur.hasTextOrRating( ) ) {
					temp.add( cur );
				}
			}
			
			if( temp.size( ) > 0 ) {
				this.editorialElements = temp.toArray( new VMEditorialElement[ temp.size( ) ] );
			}
		}
		
		JSONArray plays = json.optJSONArray( "participations" );
		if( plays != null && plays.length( ) > 0 ) {
			List< CharacterEntry > temp = new ArrayList< >( );
			for( int i = 0; i < plays.length( ); i++ ) {
				CharacterEntry cur = new CharacterEntry( plays.optJSONObject( i ) );
				// Only complete entries are kept. They are then sorted by CharacterEntry's natural
				// order, which also fixes the role order in applySettings.
				if( cur.isComplete( ) ) {
					temp.add( cur );
				}
			}
			
			if( temp.size( ) > 0 ) {
				this.participations = temp.toArray( new CharacterEntry[ temp.size( ) ] );
				Arrays.sort( this.participations );
			}
		}

		this.defaultCollection = new VMCollectableCollection( json.optJSONObject( "related_persons" ) );
		this.collection = VMCollectableCollection.fromJson( json.optJSONObject( "editorial_items" ) );

		this.birthplace = json.optString( "birthplace" );
		// A missing date gives "", and its parse result decides whether getCount sees a positive
		// birth date.
		this.birthDate = Util.parseIsoTimestamp( json.optString( "birthdate" ) , true );
		this.deathDate = Util.parseIsoTimestamp( json.optString( "date_of_death" ) , true );
		this.twitterTag = json.optString( "twitter_tag" );
		this.facebookName = json.optString( "facebook_name" );
	}
}
