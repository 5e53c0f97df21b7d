/*
 * Shows a web page in a WebView with JavaScript on, and lets the WebView's own history take back
 * presses first. setTitle or setURI store the address. onCreateView loads it once the view exists,
 * and setURI loads at once when the view already exists. The WebViewClient hides the spinner when
 * a page finishes and sends market links to an outside activity, falling back to a Play Store web
 * address when no activity handles them. The WebChromeClient opens an image chooser for file
 * inputs and keeps the callback in mUploadMessage for whoever handles the result.
 */
package nl.melveza.android.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.views.VMSpinner;

/**
 * Class to display a web page
 *
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class VMWebFragment extends VMFragment
{
	private static final String	KEY_MARKET		= "market";
	private static final String	PLAY_STORE_URI	= "http://play.google.com/store/apps/";
	
	protected VMSpinner	mProgress	= null;
	protected WebView	mWebView	= null;
	protected String	mURI		= null;
	protected String	mTitle		= null;
	protected int		mIcon		= 0;
	protected ValueCallback<Uri> mUploadMessage = null;
	private boolean		mTrackedEvent	= false;
	
	protected String buildPlayStoreUrl(Uri msg)
	{
		if (msg != null)
		{
			return PLAY_STORE_URI + msg.getHost() + "?" + msg.getQuery();
		}
		return null;
	}
	
	@Override
	public int getIcon()
	{
		return mIcon;
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}
	
	@Override
	public String getTitle()
	{
		return mTitle;
	}
	
	public ValueCallback<Uri>	getUploadMessage() { return mUploadMessage; }

	/**
	 * Called when this fragment results get processed
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	}
	
	/**
	 * Returns true after the WebView goes back one page, so the caller stops there. Otherwise it
	 * returns the superclass's answer.
	 */
	@Override
	public boolean onBackPressed()
	{
		// if there is a WebView that is preserving history
		if (mWebView != null
			&& mWebView.canGoBack())
		{
			// let that webview decide
			mWebView.goBack();
			
			// do not propagate to main fragment here
			return true;
		}
		
		// propagate to activity:
		return super.onBackPressed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		initialiseFragment();
		
		View view = null;
		view = SafeInflater.inflateWithRetry(inflater, 2131558469, container, false);
		
		mWebView = ((WebView) view.findViewById(2131362959));
		mProgress = (VMSpinner) view.findViewById(2131362716);
		
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			// request focus on touch if the WebView does not have it yet
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus())
						{
							view.requestFocus();
						}
						break;
					}
					
					return false;
				}
			});
		}
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		// Loads only an address set before the view was created. Later addresses are loaded by
		// setURI.
		if (mURI != null)
		{
			mWebView.loadUrl(mURI);
		}
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				mProgress.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri msg = Uri.parse(url);
				// Only the market scheme is handled. Returning false lets the WebView load every
				// other link itself.
				if (msg != null && msg.getScheme().equals(KEY_MARKET))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(msg);
						((Activity) view.getContext()).startActivity(intent);
						return true;
					}
					catch (ActivityNotFoundException anfe)
					{
						// intent was not valid, build
						// a Play Store url and load that one
						String newUrl = buildPlayStoreUrl(msg);
						if (newUrl != null)
						{
							view.loadUrl(newUrl);
							return true;
						}
					}
				}
				return false;
			}
		});
		
		WebChromeClient chromeClient = new WebChromeClient()
		{
			
			// All three overloads end in this one-argument version. The accept type and capture
			// arguments are ignored, so every request asks for images.
			@JavascriptInterface
			public void openFileChooser(ValueCallback<Uri> uploadMsg)
			{
				
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// Started on the activity, so the result arrives in the activity's
				// onActivityResult, not in this fragment's empty one.
				getActivity().startActivityForResult(Intent.createChooser(i, "Kies afbeelding"), 1002);
			}
			
			@JavascriptInterface
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
			{
				openFileChooser(uploadMsg);
			}
			
			@JavascriptInterface
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
			{
				openFileChooser(uploadMsg);
			}
		};
		mWebView.setWebChromeClient(chromeClient);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Stores the address without loading it. This is meant for use before onCreateView, which does
	 * the loading.
	 */
	public void setTitle(String title, int icon, String uri)
	{
		mURI = uri;
		this.mTitle = title;
		mIcon = icon;
	}
	
	public void setURI(String uri)
	{
		mURI = uri;
		if (mWebView != null)
		{
			mWebView.loadUrl(uri);
		}
	}
}
