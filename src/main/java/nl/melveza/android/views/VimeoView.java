package nl.melveza.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import app.ui.TouchOverlay;
import nl.mirofen.android.lib.video.VideoHandler;
import nl.melveza.android.ellano.DetailActivity;

@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })
public class VimeoView extends RelativeLayout {

	protected Context context;
	protected WebView webView;
	protected VideoHandler videoHandler;
	protected MediaPlayer.OnCompletionListener completionListener;
	protected String videoId;

	// Player size in pixels written into the page; 0 for either one means 100%.
	protected int playerWidth = 320, playerHeight = 252;

	public VimeoView(Context context) {
		this(context, null);
	}

	public VimeoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@SuppressWarnings("deprecation")
	public VimeoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Field initialisers run before this constructor body, so webViewClient already exists
		// when it is installed below.
		webView = new WebView(context);

		WebSettings webSettings = webView.getSettings();
		if(webSettings != null) {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheEnabled(true);
			// Lets media start without a user gesture; the setting exists only from JELLY_BEAN_MR1
			// on.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				webSettings.setMediaPlaybackRequiresUserGesture(false);
			webSettings.setDomStorageEnabled(true);            // HTML5 support
		}

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String message = "[onConsoleMessage] " + consoleMessage.message() + " -- line " + consoleMessage.lineNumber();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				fullScreenView = view;
				// The original parent is captured only on the first full-screen request and reused
				// for every later return. Without an anchor the view stays where it is and
				// fullScreen stays false.
				if(fullScreenParent == null) fullScreenParent = (ViewGroup)view.getParent();
				ViewGroup anchor = (detailActivity == null) ? null : (ViewGroup)detailActivity.getAnchorView();
				if(anchor != null) {
					if(fullScreenParent != null) fullScreenParent.removeView(fullScreenView);
					anchor.addView(fullScreenView);
					TouchOverlay.blockTouches(anchor);
					fullScreen = true;
				}
			}

			@Override
			public void onHideCustomView() {
				exitFullScreen();
			}
		});

		// detailActivity is still null here, because setDetailActivity can only run after
		// construction, so the handler receives null. Page scripts reach the handler as
		// JSVideoHandler.
		videoHandler = new VideoHandler(detailActivity, webView);
		webView.addJavascriptInterface(videoHandler, "JSVideoHandler");

		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 	//width
				ViewGroup.LayoutParams.MATCH_PARENT);	//height

		addView(webView, params);

	}

	// Returning true keeps the WebView from navigating to these signal addresses; any other URL
	// loads normally. The log, started, resuming and paused signals are absorbed with no action.
	protected final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if(url.startsWith("androidurl://log/")) {
				return true;
			}
			else if(url.equals("androidurl://started")) {
				return true;
			}
			else if(url.equals("androidurl://resuming")) {
				return true;
			}
			else if(url.equals("androidurl://paused")) {
				return true;
			}
			else if(url.equals("androidurl://ended")) {
				// Full screen is left before the completion listener runs, and the listener gets
				// null for its MediaPlayer argument.
				if(fullScreen) {
					exitFullScreen();
				}

				if(completionListener != null) {
					completionListener.onCompletion(null);
				}

				return true;
			}
			else
				return false;
		}
	};

	private boolean fullScreen = false;
	private ViewGroup fullScreenParent = null;
	private View fullScreenView = null;
	private DetailActivity detailActivity = null;

	public boolean getIsFullScreen() {
		return fullScreen;
	}

	// Pauses through the handler while the page is still loaded, then blanks the page, detaches
	// the WebView and destroys it.
	public void destroy() {
		pauseVideo();
		webView.clearView();
		webView.loadUrl("about:blank");
		removeView(webView);
		webView.destroy();
	}

	public void clearPlayer() {
		if(webView != null) {
			webView.loadUrl("about:blank");
		}
	}

	// Does nothing unless in full screen. With an anchor, its touches are restored and the view
	// goes back to its first parent; without one, only the flag is cleared.
	public void exitFullScreen() {
		if(fullScreen) {
			ViewGroup anchor = (detailActivity == null) ? null : (ViewGroup)detailActivity.getAnchorView();
			if(anchor != null) {
				anchor.removeView(fullScreenView);
				TouchOverlay.restoreTouches(anchor);
				if(fullScreenParent != null) {
					fullScreenParent.addView(fullScreenView);
				}
			}
			fullScreen = false;
		}
	}

	public void pauseVideo() {
		if(webView != null && videoHandler != null) {
			videoHandler.pauseVideo();
		}
	}

	// readLine drops line breaks, so the page's lines are joined with none between them. A missing
	// asset prints a stack trace and loads nothing. With no video id, the completion listener
	// fires at once instead of loading.
	public void loadPlayerHtml() {
		StringBuilder sb = new StringBuilder();
		InputStream inputStream;

		inputStream = null;
		try {
			inputStream = context.getAssets().open("vimeo2.html");
		} catch(IOException e) {
			e.printStackTrace();
		}

		if(inputStream != null) {
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader br = new BufferedReader(inputStreamReader);
				String read;
				while((read = br.readLine()) != null) {
					sb.append(read);
				}
				br.close();
				inputStreamReader.close();
				inputStream.close();

				String html = sb.toString();

				if(videoId != null) {
					// A playerHeight of 252 gives "252px", and 0 gives "100%".
					String heightLabel = (playerHeight == 0) ? "100%" : String.valueOf(playerHeight) + "px";
					String widthLabel = (playerWidth == 0) ? "100%" : String.valueOf(playerWidth) + "px";
					html = html.replace("$ID$", videoId).replace("$HEIGHT$", heightLabel).replace("$WIDTH$", widthLabel);

					// The base URL gives the page that origin, so relative links and scripts in it
					// resolve against it.
					webView.loadDataWithBaseURL("https://player.vimeo.com/", html, "text/html", "UTF-8", null);
				}
				else {
					if(completionListener != null) {
						completionListener.onCompletion(null);
					}
				}
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDetailActivity(DetailActivity activity) {
		detailActivity = activity;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setVideoId(String id) {
		videoId = id;
	}

	public void setVideoPlayerSize(int width, int height) {
		playerWidth = width;
		playerHeight = height;
	}
}
