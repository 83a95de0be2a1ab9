/*
 * Sets up an X5 web view for the host activity: it registers a JavaScript bridge, applies a stored
 * text zoom, sets script, storage, cache and layout options, tunes the progress bar, and attaches
 * the page and chrome clients last. The instance is passed to the clients and the bridge, which
 * can then reach the view, settings and progress bar through its public fields. animateProgress
 * moves the bar between two values, replacing any animation still running.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;


import app.core.MainActivity;
import app.core.MainApplication;
import app.core.StringDecoder;
import app.webview3.SwipeWebView;
import app.web.WebClientHandler;
import app.ui.BaseListener;
import config.AppConfig;

public final class WebViewConfigurator {
	public final MainActivity host;
	
	public final SwipeWebView webView;
    public final ProgressBar progressBar;
    
    public final Context context;
    
    public WebSettings settings;
	
    /**
     * Holds the current progress animation so the next animateProgress call can stop it before
     * starting a new one.
     */
    public ValueAnimator progressAnimator;
    
    public View	fullscreenView;
    public View    customView;

    public IX5WebChromeClient.CustomViewCallback	customViewCallback;
    
    public int progress=0;
    
    /**
     * Both clients are built with this before any field is assigned, so host, webView and the
     * other fields are still null at that moment.
     */
    public WebViewConfigurator(MainActivity host, SwipeWebView webView, ProgressBar progressBar, MainActivity context) {
        WebClientHandler webViewClient = new WebClientHandler(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        
        this.host = host;
        
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;        
    	
        // Kept in a field so other holders of this instance can adjust the settings after
        // construction.
        settings = this.webView.getSettings();
        
        JsBridge2 jsBridge = new JsBridge2(this);
        
        emptyString();
        
        VelocityTracker.obtain().recycle();
        
        // The bridge object is exposed to page scripts under a name built by decodeText and then
        // StringDecoder.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeField(decodeText("")));
        
        this.settings.setBlockNetworkImage( false );
       
        Context app = MainApplication.instance;
        
        // The zoom step needs the application context to open preferences; without it construction
        // fails at once.
        if ( app == null ) throw new java.lang.IllegalStateException();
        
        int n;
        
        n = BaseListener.textZoom;
        
        SharedPreferences prefShare;
        
        prefShare = AppConfig.prefs;
        
        // The shared preferences are created lazily and cached in AppConfig for later readers.
        if( prefShare == null )
            AppConfig.prefs = app.getSharedPreferences( "", Context.MODE_MULTI_PROCESS );
        
        // The current static zoom serves as the fallback when nothing is stored yet.
        BaseListener.textZoom = AppConfig.prefs.getInt( "", n );
        
        // Stored values below 50 are treated as invalid: for example, 30 becomes 100, and 100 is
        // written back with commit, which writes synchronously.
        if( BaseListener.textZoom < 50 ) {           
            BaseListener.textZoom = 100;
            
            app = MainApplication.instance;
            
            if ( app == null ) throw new java.lang.IllegalStateException();
            
            n = BaseListener.textZoom;
            
            prefShare = AppConfig.prefs;
            
            if( prefShare == null )
                AppConfig.prefs = app.getSharedPreferences( "", Context.MODE_MULTI_PROCESS );
            
            AppConfig.prefs.edit().putInt( "", n ).commit();
        }
        
        this.settings.setTextZoom(BaseListener.textZoom);
        
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        
        webSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
        
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
    	
        String userAgent = AppConfig.userAgent;
        // An empty configured agent leaves the engine's default user agent in place.
        if( !"".equals( userAgent ) )
        		webSettings.setUserAgentString( userAgent );

        // When offline, cached pages are used even if they are stale, rather than failing on the
        // network.
        if ( AppConfig.networkAvailable ) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState( WebSettings.PluginState.ON_DEMAND );
        
        // html5 API setting
        webSettings.setAppCacheEnabled( AppConfig.networkAvailable );
        webSettings.setAppCacheMaxSize( Long.MAX_VALUE );
        // The app cache lives under an application directory, while the database path uses the
        // view's own context.
        webSettings.setAppCachePath( webView.getContext().getApplicationContext().getDir( StringDecoder.decodeField(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        webSettings.setDatabasePath( webView.getContext().getDir( StringDecoder.decodeField(decodeText("")), Context.MODE_MULTI_PROCESS ).getPath());
        
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The extra flags are sent only when the view exposes its X5 extension; otherwise this
        // step is skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean( StringDecoder.decodeField(decodeText("")), true);
            data.putBoolean( StringDecoder.decodeField(decodeText("")), false);
            data.putInt( StringDecoder.decodeField(decodeText("")), 1);
            webView.getX5WebViewExtension().invokeMiscMethod( StringDecoder.decodeField(decodeText("")), data);
        }
        
    	IX5WebViewExtension ext = webView.getX5WebViewExtension();
    	if( ext != null ) {
    		ext.setScrollBarFadingEnabled( false );
    	}
        webView.setEnabled(true);
        // Focus is requested several ways so the view can take keyboard input and touch focus.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        
        this.progressBar.setProgress( 0 );
        // Progress runs from 0 to 100, matching the page progress scale.
        this.progressBar.setMax( 100 );
        this.progressBar.setBackgroundColor( Color.rgb( 0x56, 0x92, 0xA5 ) );
        // Negative side padding stretches the bar slightly past its bounds.
        this.progressBar.setPadding( -5, 0, -5, 0 );
        this.progressBar.setSecondaryProgress( 0 );
        
        // Clients are attached after all settings so the first load sees the final configuration.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }
    
    // Decodes a Base64 text and takes its second part; returns the input unchanged if that fails.
	public static String decodeText( String s ) {
		String sNew = null;
		
		try {
			// Flag 0 is Base64.DEFAULT; invalid input throws and leads to the fallback below, as
			// does a split result with no second part.
			sNew = new String( Base64.decode( s, 0 ) );
			sNew = sNew.split( "" )[1];
		} catch( Exception e  ) {
			sNew = s;
			return sNew;
		}
		
		// Turns escaped single quotes back into plain quotes.
		sNew = sNew.replace( "\\'" , "'");
		sNew = sNew.replace( "", "\n" );
		sNew = sNew.replace( "", "");
		
		return sNew;
	}
	
	public static String emptyString() {
		return "";
	}
	
	public static void noOp( String s, String s2 ) {
	}
	
	/**
	 * Animates the bar's value from one number to another over duration milliseconds.
	 */
	public final void animateProgress(int from, int to, int duration) {
    	
        // we cannot just animate our progress bar. we must end the
        // previous animation if it is running.
        if(progressAnimator != null && progressAnimator.isRunning()) {
            // Only update listeners are stripped, so the old animator sends no further values; its
            // AnimatorListener stays attached and still gets cancel and end callbacks.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        
        progressAnimator.addListener(new AnimatorListener( 1, this ));
        
        progressAnimator.setDuration(duration);
        // With from 20, to 80 and duration 300, the deceleration makes early steps large and the
        // last ones small.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
	
}
