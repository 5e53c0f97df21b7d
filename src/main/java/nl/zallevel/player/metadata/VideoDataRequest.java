/*
 * Fetches one video's description from the player API and turns it into a VideoData for the
 * caller. requestVideoData builds the request URL and starts FetchVideoDataTask on a thread pool.
 * The task opens an authorized connection on a worker thread, reads and parses the JSON response
 * through _jsonToVideoData, and applies roll data. It then reports the result to VideoDataCallback
 * on the main thread. Any exception along the way is caught and returned as the task result, so
 * each request ends in exactly one onSuccess or onError call.
 */
package nl.zallevel.player.metadata;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import app.log.TreeLogger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.helper.URLHelper;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.request.AuthorizationDataRequest;
import nl.zallevel.player.roll.RollDataRequest;
import nl.zallevel.player.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataRequest extends AuthorizationDataRequest
{
	/**
	 * Path segment placed after the base URL; the video id is appended directly after it, with no
	 * further separator.
	 */
	private static final String VIDEO_PATH = "api/video/";

	/**
	 * Returns at once; the result arrives later through videoDataCallback. The pl and user_id
	 * parameters are added only when their values are non-null. Example: a base without a trailing
	 * slash, videoId 42 and consumer C give base + "/api/video/42?id=C".
	 */
	public static void requestVideoData(final Context context, final String videoId, final String playListId, final KijkPlayerConfiguration configuration, final VideoDataCallback videoDataCallback)
	{
		String baseUrl = URLHelper.getBaseUrl(context, configuration.getEnvironment());
		// Adds a slash only when the base lacks one, so bases with or without a trailing slash
		// both give exactly one separator.
		String requestUrl = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + VIDEO_PATH + videoId;
		// The consumer id is always the first query parameter, which is why every later parameter
		// starts with "&".
		requestUrl += "?id=" + configuration.getConsumerId();

		if (playListId != null)
		{
			requestUrl += "&pl=" + playListId;
		}

		if (configuration.getSanomaUserId() != null)
		{
			requestUrl += "&user_id=" + configuration.getSanomaUserId();
		}

		TreeLogger.logVerbose("url: %s", requestUrl);

		// Uses the shared thread pool rather than AsyncTask's default serial executor, so several
		// requests can run at the same time.
		new FetchVideoDataTask(context, configuration, videoDataCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestUrl);
	}

	/**
	 * The result type is Object because it carries either a VideoData or the caught Exception, and
	 * onPostExecute tells them apart with instanceof.
	 */
	private static class FetchVideoDataTask extends AsyncTask<String, Void, Object>
	{
		/**
		 * Held weakly so a pending request does not keep the Context alive; get() can return null
		 * once it is collected, and that null is passed on as it is.
		 */
		private final WeakReference<Context> contextRef;
		private final KijkPlayerConfiguration configuration;
		private final VideoDataCallback callback;

		/**
		 * Every failure, including connect, read, JSON parsing, number parsing in the mapper and
		 * roll data, is logged and returned rather than thrown, so nothing escapes the worker
		 * thread.
		 */
		@Override
		protected final Object doInBackground(final String... params)
		{
			try
			{
				URL url = new URL(params[0]);
				HttpURLConnection connection = _getHttpURLConnection(contextRef.get(), url, configuration);
				connection.connect();

				String response = AuthorizationDataRequest._getResponse(connection, contextRef.get());
				JSONObject root = new JSONObject(response);
				final VideoData videoData = _jsonToVideoData(root);
				// Runs on the worker thread before success is reported. If it throws, the whole
				// request is reported as an error.
				RollDataRequest.setRollData(contextRef.get(), videoData, configuration);
				return videoData;
			}
			catch (Exception exception)
			{
				TreeLogger.logException(exception);
				return exception;
			}
		}

		/**
		 * Runs on the main thread, so callback code may touch the UI.
		 */
		@Override
		protected final void onPostExecute(final Object result)
		{
			if (result instanceof VideoData)
			{
				callback.onSuccess((VideoData) result);
			}
			else
			{
				// Passes only the exception message, which may be null.
				callback.onError(((Exception) result).getMessage());
			}
		}

		private FetchVideoDataTask(final Context context, final KijkPlayerConfiguration configuration, final VideoDataCallback callback)
		{
			this.contextRef = new WeakReference<>(context);
			this.configuration = configuration;
			this.callback = callback;
		}
	}

	/**
	 * Fields read with getString or getJSONObject are required: a missing one throws JSONException
	 * and fails the whole request. Blocks guarded by has or isNull are optional.
	 */
	private static VideoData _jsonToVideoData(final JSONObject root) throws JSONException
	{
		String vpaKey = root.getString("vpakey");

		String mediaId = root.has("mediaId") ? root.getString("mediaId") : null;
		String assetId = root.has("assetId") ? root.getString("assetId") : null;
		String videoId = root.has("videoId") ? root.getString("videoId") : null;

		// An explicit hostingService is matched case-insensitively. An absent or unrecognised one
		// falls back on whether videoId is present. Example: hostingService "other" with videoId
		// "v1" selects the type used for a present videoId.
		KijkPlayer.Type playerType = null;
		if (root.has("hostingService"))
		{
			String hostingService = root.getString("hostingService");
			if ("ericsson".equalsIgnoreCase(hostingService))
			{
				playerType = KijkPlayer.Type.ERICSSON;
			}
			else if ("brightcove".equalsIgnoreCase(hostingService))
			{
				playerType = KijkPlayer.Type.BRIGHTCOVE;
			}
		}
		if (playerType == null)
		{
			playerType = videoId != null ? KijkPlayer.Type.BRIGHTCOVE : KijkPlayer.Type.ERICSSON;
		}

		String rollUrl = root.getString("roll");
		String playlistUrl = root.getString("playlist");

		JSONObject metadata = root.getJSONObject("metadata");
		String thumbUrl = metadata.getString("poster");
		String posterUrl = metadata.getString("thumb");
		String title = metadata.getString("title");
		// Rating arrives as a string. A non-numeric value throws NumberFormatException, which the
		// task's catch turns into an error.
		Float rating = Float.parseFloat(metadata.getString("rating"));
		// isNull is true both for a missing key and for JSON null, so duration stays null in
		// either case.
		Integer duration = !metadata.isNull("duration") ? Integer.valueOf(metadata.getString("duration")) : null;
		String url = metadata.getString("url");
		String embedUrl = metadata.getString("embedURL");
		String embedCode = metadata.getString("embedCode");
		String linkUrl = metadata.getString("linkURL");


		Metadata metadataObject = new Metadata();
		metadataObject.setPosterUrl(thumbUrl);
		metadataObject.setRollUrL(rollUrl);
		metadataObject.setPlaylistUrL(playlistUrl);
		metadataObject.setThumbUrl(posterUrl);
		metadataObject.setTitle(title);
		metadataObject.setRating(rating);
		metadataObject.setDuration(duration);
		metadataObject.setUrl(url);
		metadataObject.setEmbedUrl(embedUrl);
		metadataObject.setEmbedCode(embedCode);
		metadataObject.setLinkUrl(linkUrl);

		// When entitlements are absent, no entitlement is set on the metadata at all.
		if (root.has("entitlements"))
		{
			JSONObject entitlements = root.getJSONObject("entitlements");

			EntitlementData entitlementData = new EntitlementData();

			if (entitlements.has("play"))
			{
				JSONObject playObject = entitlements.getJSONObject("play");
				PlayData playData = new PlayData();

				if (playObject.has("edrmConfig"))
				{
					JSONObject edrmConfigObject = playObject.getJSONObject("edrmConfig");

					String edrmOwnerId = edrmConfigObject.getString("ownerId");
					String edrmUserToken = edrmConfigObject.getString("userToken");
					String edrmRequestUrl = edrmConfigObject.getString("requestUrl");
					String edrmAdParameter = edrmConfigObject.getString("adParameter");

					EdrmConfigData edrmConfigData = new EdrmConfigData();
					edrmConfigData.setOwnerId(edrmOwnerId);
					edrmConfigData.setUserToken(edrmUserToken);
					edrmConfigData.setRequestUrl(edrmRequestUrl);
					edrmConfigData.setAdParameter(edrmAdParameter);
					playData.setEdrmConfig(edrmConfigData);

				}
				String playUrl = playObject.getString("mediaLocator");
				String playTokenExpiration = playObject.getString("playTokenExpiration");
				String entitlementType = playObject.getString("entitlementType");
				// live and the seek flags are read from the entitlements object, not from play.
				// ff, timeshift and rw default to the opposite of live. Example: live true with no
				// ffEnabled key gives ffEnabled false.
				boolean live = Utilities.getDefaultJsonBoolean(entitlements, "live", false);
				String playSessionId = playObject.getString("playSessionId");
				String playToken = playObject.getString("playToken");
				boolean ffEnabled = Utilities.getDefaultJsonBoolean(entitlements, "ffEnabled", !live);
				boolean timeshiftEnabled = Utilities.getDefaultJsonBoolean(entitlements, "timeshiftEnabled", !live);
				boolean rwEnabled = Utilities.getDefaultJsonBoolean(entitlements, "rwEnabled", !live);
				boolean airplayBlocked = Utilities.getDefaultJsonBoolean(entitlements, "airplayBlocked", false);
				String productId = playObject.getString("productId");

				playData.setPlayToken(playToken);
				playData.setMediaLocator(playUrl);
				playData.setPlayTokenExpiration(playTokenExpiration);
				playData.setEntitlementType(entitlementType);
				playData.setLive(live);
				playData.setPlaySessionId(playSessionId);
				playData.setTimeshiftEnabled(timeshiftEnabled);
				playData.setRwEnabled(rwEnabled);
				playData.setFfEnabled(ffEnabled);
				playData.setAirplayBlocked(airplayBlocked);
				playData.setProductId(productId);
				entitlementData.setPlay(playData);
			}


			// Each of these four flags defaults to false when its key is absent.
			boolean isLive = Utilities.getDefaultJsonBoolean(entitlements, "isLive", false);
			boolean disableAds = Utilities.getDefaultJsonBoolean(entitlements, "disableAds", false);
			boolean flashRequired = Utilities.getDefaultJsonBoolean(entitlements, "flashRequired", false);
			boolean isEntitled = Utilities.getDefaultJsonBoolean(entitlements, "isEntitled", false);

			entitlementData.setIsLive(isLive);
			entitlementData.setDisableAds(disableAds);
			entitlementData.setFlashRequired(flashRequired);
			entitlementData.setIsEntitled(isEntitled);

			if (entitlements.has("userSessionToken"))
			{
				entitlementData.setUserSessionToken(entitlements.getString("userSessionToken"));
			}


			metadataObject.setEntitlement(entitlementData);
		}

		// The logo block is optional, but once present both image and url are required.
		if (metadata.has("channelLogo"))
		{
			JSONObject channelLogo = metadata.getJSONObject("channelLogo");
			String channelLogoImage = channelLogo.getString("image");
			String channelLogoLink = channelLogo.getString("url");

			metadataObject.setChannelLogoImage(channelLogoImage);
			metadataObject.setChannelLogoLink(channelLogoLink);
		}

		// Unlike playlist items, an exception from any related item propagates and fails the whole
		// request. Items with an empty asset id are only skipped.
		JSONArray relatedVideos = metadata.getJSONArray("related");
		List<VideoListItemData> relatedVideoList = new ArrayList<>();
		for (int index = 0; index < relatedVideos.length(); index++)
		{
			JSONObject item = relatedVideos.getJSONObject(index);
			VideoListItemData videoListItemData = _getVideoListItem(item);
			if (videoListItemData != null)
			{
				relatedVideoList.add(videoListItemData);
			}
		}

		// With no usable items, related is left unset instead of being set to an empty list.
		if (!relatedVideoList.isEmpty())
		{
			metadataObject.setRelated(relatedVideoList);
		}

		if (metadata.has("comscore"))
		{
			JSONObject comScore = metadata.getJSONObject("comscore");
			String show = comScore.getString("show");
			JSONObject customFields = comScore.getJSONObject("customFields");
			// Every custom field value is stored through toString, so numbers and booleans become
			// strings, in key-iterator order.
			List<Pair<String, String>> comScoreCustomFields = new ArrayList<>();

			if (customFields != null)
			{
				for (Iterator<String> iterator = customFields.keys(); iterator.hasNext(); )
				{
					final String key = iterator.next();
					final Object value = customFields.get(key);
					comScoreCustomFields.add(new Pair<>(key, value.toString()));
				}
			}

			ComScoreMetadata comScoreMetadata = new ComScoreMetadata();
			comScoreMetadata.setShow(show);
			comScoreMetadata.setCustomFields(comScoreCustomFields);

			metadataObject.setComScoreMetadata(comScoreMetadata);
		}

		if (metadata.has("googleIMA"))
		{
			// optJSONObject yields null for a non-object value, so such a value is skipped
			// silently instead of failing.
			JSONObject googleIMA = metadata.optJSONObject("googleIMA");

			if (googleIMA != null)
			{
				GoogleIMAData dataObject = new GoogleIMAData();

				if (googleIMA.has("contentFormat"))
				{
					dataObject.setContentFormat(googleIMA.getString("contentFormat"));
				}
				if (googleIMA.has("tags"))
				{
					// Comma-split without trimming: "a, b" gives "a" and " b". Arrays.asList
					// returns a fixed-size list.
					dataObject.setTags(Arrays.asList(googleIMA
							.getString("tags")
							.split(",")));
				}
				if (googleIMA.has("flags"))
				{
					dataObject.setFlags(Arrays.asList(googleIMA
							.getString("flags")
							.split(",")));
				}
				if (googleIMA.has("categoryContentPartner"))
				{
					dataObject.setCategoryContentPartner(googleIMA.getString("categoryContentPartner"));
				}

				metadataObject.setGoogleIma(dataObject);
			}
		}

		if (metadata.has("freewheel"))
		{
			JSONObject freeWheel = metadata.optJSONObject("freewheel");

			if (freeWheel != null)
			{
				FreewheelData freewheelData = new FreewheelData();

				if (freeWheel.has("networkId"))
				{
					// getInt throws if the value cannot be read as a number, failing the request.
					freewheelData.setNetworkId(freeWheel.getInt("networkId"));
				}
				if (freeWheel.has("serverUrl"))
				{
					freewheelData.setServerUrl(freeWheel.getString("serverUrl"));
				}
				if (freeWheel.has("playerProfile"))
				{
					freewheelData.setPlayerProfile(freeWheel.getString("playerProfile"));
				}
				if (freeWheel.has("siteSectionId"))
				{
					freewheelData.setSiteSectionId(freeWheel.getString("siteSectionId"));
				}
				if (freeWheel.has("videoAssetId"))
				{
					freewheelData.setVideoAssetId(freeWheel.getString("videoAssetId"));
				}

				metadataObject.setFreewheel(freewheelData);
			}
		}

		if (metadata.has("nicam"))
		{
			// The list is attached before it is filled, and entries are added through getNicam().
			// Values are matched case-insensitively, e.g. "AL" gives AGE_ALL; unmatched ones are
			// logged and dropped.
			JSONArray nicams = metadata.getJSONArray("nicam");
			List<Metadata.Nicam> nicamObjects = new ArrayList<>();
			metadataObject.setNicam(nicamObjects);

			for (int i = 0; i < nicams.length(); i++)
			{
				String nicamValue = nicams.getString(i);

				String key = nicamValue.toLowerCase();
				Metadata.Nicam nicam = null;

				switch (key)
				{
					case "al":
						nicam = Metadata.Nicam.AGE_ALL;
						break;
					case "6":
						nicam = Metadata.Nicam.AGE_6;
						break;
					case "12":
						nicam = Metadata.Nicam.AGE_12;
						break;
					case "16":
						nicam = Metadata.Nicam.AGE_16;
						break;
					case "geweld":
						nicam = Metadata.Nicam.VIOLENCE;
						break;
					case "seks":
						nicam = Metadata.Nicam.SEX;
						break;
					case "groftaalgebruik":
						nicam = Metadata.Nicam.SWEARING;
						break;
					case "discriminatie":
						nicam = Metadata.Nicam.DISCRIMINATION;
						break;
					case "eng":
						nicam = Metadata.Nicam.FEAR;
						break;
					case "drugs":
						nicam = Metadata.Nicam.DRUGS;
						break;
				}

				if (nicam == null)
				{
					TreeLogger.logWarning("Could not resolve Nicam rating: " + nicamValue);
				}
				else
				{
					metadataObject.getNicam().add(nicam);
				}
			}
		}

		// The playlist below is attached to VideoData itself, not to the Metadata object.
		VideoData videoData = new VideoData(playerType, mediaId, assetId, vpaKey, videoId, metadataObject);

		if (metadata.has("playlist"))
		{
			JSONObject playlist = metadata.getJSONObject("playlist");
			Playlist playlistData = new Playlist();

			// Two shapes are accepted. A folders array yields titled folders, skipping those
			// without items. A flat items array is wrapped in one Folder(true). With neither, an
			// empty Playlist is still set.
			if (playlist.has("folders"))
			{
				List<Folder> folders = new ArrayList<>();

				JSONArray rawFolders = playlist.getJSONArray("folders");
				for (int index = 0; index < rawFolders.length(); index++)
				{
					JSONObject rawFolder = rawFolders.getJSONObject(index);

					if (rawFolder.has("items"))
					{
						String folderTitle = rawFolder.getString("title");
						JSONArray items = rawFolder.getJSONArray("items");

						Folder folderData = new Folder(false);
						folderData.setTitle(folderTitle);
						folderData.setItems(_getPlaylistItems(items));

						folders.add(folderData);
					}
				}

				playlistData.setFolders(folders);
			}
			else if (playlist.has("items"))
			{
				Folder folderData = new Folder(true);

				JSONArray items = playlist.getJSONArray("items");
				folderData.setItems(_getPlaylistItems(items));

				// singletonList is immutable, so this folders list cannot be added to later.
				playlistData.setFolders(Collections.singletonList(folderData));
			}
			else
			{
				TreeLogger.logDebug("Unknown data format for playlist!");
			}

			videoData.setPlaylist(playlistData);
		}

		return videoData;
	}

	/**
	 * Each item is parsed independently; a failing item is logged and skipped so one bad entry
	 * does not drop the rest.
	 */
	private static List<VideoListItemData> _getPlaylistItems(final JSONArray items)
	{
		List<VideoListItemData> list = new ArrayList<>(items.length());

		for (int index = 0; index < items.length(); index++)
		{
			try
			{
				JSONObject item = items.getJSONObject(index);
				VideoListItemData videoListItemData = _getVideoListItem(item);
				if (videoListItemData != null)
				{
					list.add(videoListItemData);
				}
			}
			catch (Exception exception)
			{
				TreeLogger.logException(exception);
			}
		}
		return list;
	}

	/**
	 * Returns null when action.assetId is empty, which callers treat as "skip". A missing action
	 * or other required key throws JSONException.
	 */
	private static VideoListItemData _getVideoListItem(final JSONObject videoItem) throws JSONException
	{
		JSONObject action = videoItem.getJSONObject("action");

		String assetId = action.getString("assetId");
		if (TextUtils.isEmpty(assetId))
		{
			TreeLogger.logWarning("Video list item discarded as we don't have an asset ID");
			return null;
		}
		VideoListItemData videoListItemData = new VideoListItemData();
		videoListItemData.setCurrentPlaying(videoItem.getString("currentPlaying"));
		videoListItemData.setTitle(videoItem.getString("title"));
		videoListItemData.setPoster(videoItem.getString("poster"));

		// Set only when present and non-null, leaving the field null otherwise.
		if (!videoItem.isNull("duration"))
		{
			videoListItemData.setDuration(videoItem.getString("duration"));
		}

		String vpaKey = action.getString("vpakey");
		String itemTarget = action.getString("target");
		String itemUrl = action.getString("url");

		ActionData actionData = new ActionData();
		actionData.setAssetId(assetId);
		actionData.setVpaKey(vpaKey);
		actionData.setTarget(itemTarget);
		actionData.setUrl(itemUrl);
		videoListItemData.setAction(actionData);
		return videoListItemData;
	}

	public interface VideoDataCallback
	{
		void onSuccess(final VideoData videoData);

		void onError(final String error);
	}
}
