package nl.zallevel.player.metadata;

import android.content.Context;

import app.log.TreeLogger;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;

/**
 * PrepareVideoDataRequest is a helper class that retrieves video data using the VideoDataRequest and returns the result in a simple callback.
 */
public class PrepareVideoDataRequest
{
	public interface PrepareVideoDataCallback
	{
		void onError();

		void onPrepared(VideoData data);
	}

	/**
	 * Requests video data, returns this using the specified callback
	 *
	 * @param context The app context
	 * @param callback The callback which should receive the video data
	 */
	public static void requestVideoData(Context context, String mediaId, String assetId, KijkPlayerConfiguration configuration, final PrepareVideoDataCallback callback)
	{
		// Wraps VideoDataRequest. The error message is only logged, so the caller's onError
		// receives no detail.
		VideoDataRequest.requestVideoData(context, mediaId, assetId, configuration, new VideoDataRequest.VideoDataCallback()
		{
			@Override
			public void onError(String message)
			{
				TreeLogger.logDebug("Error resolving video data: %s", message);

				callback.onError();
			}

			@Override
			public void onSuccess(VideoData data)
			{
				// Data is passed through unchanged.
				callback.onPrepared(data);
			}
		});
	}
}
