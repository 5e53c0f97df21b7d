/*
 * Fetches error entries from the environment's base URL and passes the entry for one numeric id to
 * a callback. requestError builds the URL and starts an ErrorFetchTask. The task connects and
 * parses off the main thread and returns either an ErrorData or the caught exception.
 * onPostExecute then chooses the callback by that type.
 */
package nl.zallevel.player.metadata;

import android.content.Context;
import android.os.AsyncTask;

import app.log.TreeLogger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.helper.URLHelper;
import nl.zallevel.player.request.AuthorizationDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDataRequest extends AuthorizationDataRequest
{
	public interface ErrorDataCallback
	{
		void onDataReceived(ErrorData data);

		void onError(int id);
	}

	/**
	 * Holds the context weakly so a pending request does not keep it from being garbage collected.
	 */
	private static class ErrorFetchTask extends AsyncTask<String, Void, Object>
	{
		private final ErrorDataCallback callback;

		private final WeakReference<Context> contextRef;

		private final KijkPlayerConfiguration configuration;

		private final int errorId;

		private ErrorFetchTask(Context context, KijkPlayerConfiguration configuration, int errorId, ErrorDataCallback callback)
		{
			contextRef = new WeakReference<>(context);
			this.configuration = configuration;
			this.callback = callback;
			this.errorId = errorId;
		}

		@Override
		protected Object doInBackground(String... params)
		{
			try
			{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = _getHttpURLConnection(contextRef.get(), url, configuration);
				urlConnection.connect();

				String response = _getResponse(urlConnection, null);
				JSONObject errors = new JSONObject(response);
				// Entries are keyed by the id as a decimal string, e.g. id 7 is read under "7"; a
				// missing key throws JSONException and ends in onError.
				JSONObject error = errors.getJSONObject(Integer.toString(errorId));

				return _parseErrorJson(error);
			}
			catch (Exception exception)
			{
				TreeLogger.logException(exception);
				return exception;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (result instanceof ErrorData)
			{
				callback.onDataReceived((ErrorData) result);
			}
			else
			{
				callback.onError(errorId);
			}
		}
	}

	private static final String ERROR_PATH = "api/errors";

	/**
	 * code and message use getString and throw when absent, which turns the whole fetch into
	 * onError; the other fields use optString and fall back to its default.
	 */
	private static ErrorData _parseErrorJson(JSONObject json) throws JSONException
	{
		if (json == null)
		{
			return null;
		}

		ErrorData data = new ErrorData();
		data.setCode(json.getString("code"));
		data.setError(json.optString("error"));
		data.setOrigin(json.optString("origin"));
		data.setCategory(json.optString("category"));
		data.setMessage(json.getString("message"));
		data.setURL(json.optString("url"));

		return data;
	}

	public static void requestError(Context context, int errorId, KijkPlayerConfiguration configuration, ErrorDataCallback callback)
	{
		String baseUrl = URLHelper.getBaseUrl(context, configuration.getEnvironment());
		StringBuilder builder = new StringBuilder(baseUrl);

		// Ensures exactly one slash between base and path, e.g. bases "b" and "b/" both give
		// "b/api/errors".
		if (baseUrl.endsWith("/") == false)
		{
			builder.append("/");
		}

		String url = builder.append(ERROR_PATH).toString();

		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
		// them on the serial default executor.
		new ErrorFetchTask(context, configuration, errorId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
}
