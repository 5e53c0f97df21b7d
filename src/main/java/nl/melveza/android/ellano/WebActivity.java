/*
 * Shows one URL in a WebView below a panel bar, with a spinner covering it until the page finishes
 * loading. Callers build the intent with createIntent. onCreate reads the url, title and hideTitle
 * delay from its extras, adds a close button, enables JavaScript and loads the page. A custom
 * WebViewClient sends market links to an external app or to a web store page. When a title and a
 * non-negative delay are given, CollapseRunnable collapses the bar after that delay, reaching into
 * panelBar and contentLayout directly.
 */
package nl.melveza.android.ellano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.config.AppConfig;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.melveza.android.base.VMActivity;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.views.VMSpinner;

public class WebActivity extends VMActivity 
{
	protected static final boolean debugEnabled = AppConfig.IS_BETA;
	protected VMSpinner spinner = null;
	protected WebView webView = null;
	protected String url = null;
	protected String title = null;
	/**
	 * -1 means the bar never collapses. It is overwritten from the "hideTitle" extra.
	 */
	private long hideTitleDelay = -1;
	protected int progress = 0;
	protected VMPanelBar panelBar = null;
	protected RelativeLayout contentLayout = null;
	protected SessionManager ellaNo = null;
	/**
	 * Always true, so the view setup blocks in onCreate always run.
	 */
	private final boolean ready = true;
	
	private String buildMarketUrl( Uri uri )
	{
		if( uri != null )
		{
			return "http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery();
		}
		return null;
	}

	/**
	 * The animator edits these same LayoutParams in place. The runnable is posted on the activity
	 * handler after hideTitleDelay milliseconds, so a delay of 0 collapses the bar on the next
	 * loop pass.
	 */
	private void collapsePanelBar()
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.panelBar.getLayoutParams();
		final int collapsedHeight = getResources().getDimensionPixelSize( R.dimen.vmactionbar_height );
		getHandler().postDelayed( new CollapseRunnable( this, collapsedHeight, params ), hideTitleDelay );
	}

	public WebActivity()
    {
    }

	public static Intent createIntentFromUri( Activity activity, Uri uri )
	{
		// Passes no title and a delay of 0. Since collapsing needs a title, the bar stays expanded
		// for URIs opened this way.
		return createIntent( activity, uri.toString(), null, 0 );
	}

	/**
	 * A null url gives a null intent, so callers must check it before starting. The delay is
	 * always stored, and any value from 0 up collapses the bar when a title is present.
	 */
	public static Intent createIntent( Activity activity, String url, String title, long delay )
	{
		if( url == null )
		{
			return null;
		}
		Intent intent = new Intent( activity, WebActivity.class );
		intent.putExtra( "url", url );
		intent.putExtra( "hideTitle", delay );
		if( title != null )
		{
			intent.putExtra( "title", title );
		}
		return intent;
	}

	@Override
	public void onBackPressed()
	{
		// Back steps through the WebView's history first and closes the activity only when there
		// is no earlier page.
		if( this.webView != null && this.webView.canGoBack() )
		{
			this.webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		initServices();

		if( this.ready )
		{
			setContentView( R.layout.w_web_view );
			this.contentLayout = (RelativeLayout)findViewById( R.id.layout_content );
			this.panelBar = (VMPanelBar)findViewById( R.id.panel_bar );
			this.webView = (WebView)findViewById( R.id.web_view );
			this.spinner = (VMSpinner)findViewById( R.id.spinner );
			// The spinner stays over the hidden WebView until onPageFinished swaps their
			// visibility.
			this.spinner.setVisibility( View.VISIBLE );
			this.webView.setVisibility( View.INVISIBLE );
		}

		Bundle extras = this.getIntent().getExtras();
		if( extras != null )
		{
			this.url = extras.getString( "url" );
			this.title = extras.getString( "title" );
			// Defaults to -1 when the extra is missing, which disables the collapse.
			this.hideTitleDelay = extras.getLong( "hideTitle", -1 );
		}

		if( this.ready )
		{
			if( this.panelBar != null )
			{
				VMPanelBar.HorizontalPanelButtonBar buttonBox = VMPanelBar.createButtonBar( this );
				Button backButton = TvGuideViewUtil.createStyledButton(
						this, 2131362027, 2131821353 );
				backButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						WebActivity.this.finish();
					}
				} );
				buttonBox.addButton( backButton );
				this.panelBar.addViewToLocation( buttonBox, VMPanelBar.VMPanelBarLocations.TOP_RIGHT );
			}
			final WebSettings webSettings = this.webView == null ? null : this.webView.getSettings();
			if( webSettings != null )
			{
				webSettings.setJavaScriptEnabled( true );
			}

			if( this.url != null ) 
			{
				this.webView.loadUrl( this.url );
			}

			/**
			 * The VMSpinner is hidden and the WebView shown once the page has finished loading,
			 * in the WebViewClient onPageFinished() method.
			 */
			WebViewClient webViewClient = new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url )
				{
					final Uri uri = Uri.parse( url );
					// Market links go to an external activity. Returning true stops the WebView
					// from loading them itself.
					if( uri != null && uri.getScheme().equals( "market" ))
					{
						try
						{
							Intent isMarketIntent = new Intent( Intent.ACTION_VIEW );
							isMarketIntent.setData( uri );
							Activity targetActivity = (Activity)view.getContext();
							targetActivity.startActivity( isMarketIntent );
							return true;
						}
						catch( android.content.ActivityNotFoundException anfe )
						{
							// If no app handles market links, the equivalent web store page is
							// loaded in this WebView.
							view.loadUrl( WebActivity.this.buildMarketUrl( uri ) );
							return true;
						}
					}
					// false lets the WebView load every other URL itself.
					return false;
				}

				@Override
				public void onPageFinished( WebView view, String url )
				{
					WebActivity.this.spinner.stopSpin();
					WebActivity.this.spinner.setVisibility( View.GONE );
					WebActivity.this.webView.setVisibility( View.VISIBLE );
				}
			};
			this.webView.setWebViewClient( webViewClient );

			if( this.panelBar != null && this.title != null )
			{
				this.panelBar.setTitle( this.title );
				// Collapsing needs both a title and a delay of at least 0.
				if( this.hideTitleDelay > -1 )
				{
					collapsePanelBar();
				}
			}
		}
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if( this.spinner != null )
		{
			// Spinning restarts on every resume, not only the first one.
			this.spinner.startSpin();
		}
	}

	/**
	 * onCreate calls this before setting up views. It stores the session singleton and the
	 * application context.
	 */
	public void initServices()
	{
		this.ellaNo = SessionManager.getInstance();
		this.context = getApplicationContext();
	}
}
