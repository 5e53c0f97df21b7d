/*
 * Shared string constants: a default tag, a preferences name, and keys for entries in a metadata
 * bundle. Those keys cover video position, seek position and duration, the theme, sound volume and
 * maximum, player error code and message, marker position and ad type. Each key must stay unique,
 * or two bundle entries would overwrite each other.
 */
package nl.zallevel.player.configuration;

public class Properties {

	 /*-----------------------------------------------------------------------------------------------
		 static data members
	 -----------------------------------------------------------------------------------------------*/

	static public final String DEFAULT_TAG = "KijkPlayer";
	static public final String PLAYER_PREFERENCES = "kijk_player_preferences";

	/*-----------------------------------------------------------------------------------------------
		Metadata bundle
	-----------------------------------------------------------------------------------------------*/

	static public final String METADATA_VIDEO_POSITION_MILLIS = "metadata_video_position_millis";
	static public final String METADATA_VIDEO_SEEK_POSITION_MILLIS = "metadata_video_seek_position_millis";
	static public final String METADATA_VIDEO_DURATION_MILLIS = "metadata_video_duration_millis";
	static public final String METADATA_THEME = "metadata_theme";
	static public final String METADATA_VIDEO_SOUND_VOLUME = "metadata_video_sound_volume";
	static public final String METADATA_VIDEO_SOUND_MAX = "metadata_video_sound_max";
	static public final String METADATA_PLAYER_ERROR_CODE = "metadata_player_error_code";
	static public final String METADATA_PLAYER_ERROR_MESSAGE = "metadata_player_error_message";
	static public final String METADATA_MARKER_POSITION_MILLIS = "metadata_marker_position_millis";
	static public final String AD_TYPE = "ad_type";
}
