/*
 * Checks what MainActivity does on start and right after it: the intro countdown and its buttons,
 * the home page choice, web view settings, window flags, notice and permission dialogs, the
 * startup task, EventBus and analytics start-up, and new intents. setUp restores default settings
 * before each test. Each test changes AppConfig before Screen.start, because the activity reads
 * the settings while it starts. Several tests start more than once, and the later starts reuse
 * whatever settings the earlier part set.
 */
package app.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;


import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.webview.WebViewConfigurator;
import app.webview3.SwipeWebView;
import app.webview3.TouchWebView;
import config.AppConfig;
import drkr.v2dx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void startShowsHomePageBehindLicenceDialog() {
        MainActivity activity = Screen.start(null);
        assertNull(Screen.url(activity));
        Screen.idle(4000);
        assertTrue(activity.currentView instanceof TouchWebView);
        assertTrue(Screen.url(activity), Screen.url(activity).startsWith(AppConfig.homeUrl + "?"));
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(activity.getString(R.string.license_title), shadowOf(Screen.dialog()).getTitle());
        assertTrue(Screen.dialog().isShowing());
    }

    @Test
    public void withoutIntroTheLaunchUrlLoadsAtOnceAndOneHomeIsPicked() {
        AppConfig.introEnabled = false;
        // Without the intro, the intent's data URL is loaded at once.
        assertEquals("https://example.org/a", Screen.url(Screen.start("https://example.org/a")));
        // A comma-separated list of homes. Both entries here are the same, so whichever is picked,
        // the URL already has a query and the added parameters follow an ampersand.
        AppConfig.homeUrl = "http://127.0.0.1:9/one?x=1,http://127.0.0.1:9/one?x=1";
        MainActivity activity = Screen.start(null);
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertTrue(Screen.url(activity), Screen.url(activity).startsWith("http://127.0.0.1:9/one?x=1&"));
    }

    @Test
    public void pageViewsAreConfiguredAsTheStartWouldConfigureThem() {
        // Offline, both views read from cache first, and mixed content is refused.
        AppConfig.networkAvailable = false;
        MainActivity activity = Screen.start(null);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.systemWebView.getSettings().getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.systemWebView.getSettings().getMixedContentMode());
        // A stored value of 30 is replaced: once the cached prefs are cleared and the view is
        // configured, text zoom is 100 and the stored value reads 100.
        activity.getSharedPreferences("", 4).edit().putInt("", 30).commit();
        AppConfig.prefs = null;
        SwipeWebView view = new SwipeWebView(activity, null);
        WebViewConfigurator configurator = new WebViewConfigurator(activity, view, new ProgressBar(activity), activity);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(100, view.getSettings().getTextZoom());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, view.getSettings().getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertEquals(100, activity.getSharedPreferences("", 4).getInt("", 0));
        activity.x5WebView = view;
        activity.currentView = view;
        // loadUrl goes to currentView, so the X5-side view receives it.
        activity.loadUrl("https://example.org/x5");
        assertEquals("https://example.org/x5", view.getUrl());
        assertEquals(activity, configurator.host);
    }

    @Test
    public void introCountsDownAndLeavesOrIsSkipped() {
        MainActivity activity = Screen.start(null);
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        // About a second into the countdown, the status shows 1 or 2 seconds left. Two seconds
        // later the intro is gone and the home page is loaded.
        Screen.idle(1100);
        assertTrue(activity.statusText.getText().toString(), activity.statusText.getText().toString().matches("[12] s"));
        Screen.idle(2000);
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertTrue(Screen.url(activity).startsWith(AppConfig.homeUrl));

        activity = Screen.start(null);
        // Button d3 ends the intro at once, with the same result as the countdown running out.
        activity.findViewById(R.id.d3).performClick();
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertTrue(Screen.url(activity).startsWith(AppConfig.homeUrl));
    }

    @Test
    public void introButtonsShowHideAndRetryItsPage() {
        MainActivity activity = Screen.start(null);
        activity.statusText.setVisibility(View.GONE);
        // Each intro button toggles one container, and dg also reloads the intro's own web view
        // exactly once.
        activity.findViewById(R.id.dd).performClick();
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        activity.findViewById(R.id.e4).performClick();
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        activity.findViewById(R.id.e3).performClick();
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        activity.errorContainer.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.df).performClick();
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
        activity.errorContainer.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.dg).performClick();
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // Button cw leaves the intro for the home page.
        activity.findViewById(R.id.cw).performClick();
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertTrue(Screen.url(activity).startsWith(AppConfig.homeUrl));
    }

    @Test
    public void windowFollowsTheSettings() {
        // Fullscreen, status bar colour, landscape, screenshot blocking and a hidden title bar
        // must all show in the window attributes after start.
        AppConfig.fullscreen = true;
        AppConfig.statusBarColor = "#FF112233";
        AppConfig.orientation = "landscape";
        AppConfig.allowScreenshot = false;
        AppConfig.showTitleBar = false;
        MainActivity activity = Screen.start(null);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cu).getVisibility());
    }

    @Test
    public void noticeConfirmOpensItsLinkAndCancelClosesTheNoticeOrTheApp() {
        // Intro and licence check are off, so the notice is the latest dialog.
        AppConfig.expiryCheckEnabled = false;
        AppConfig.introEnabled = false;
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Maintenance tonight";
        AppConfig.noticeLink = "https://example.org/notice";
        MainActivity activity = Screen.start(null);
        assertEquals("Maintenance tonight", shadowOf(Screen.dialog()).getMessage());
        // The positive button loads the notice link in the page.
        Screen.press(Screen.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.org/notice", Screen.url(activity));

        activity = Screen.start(null);
        // While the notice is cancelable, the negative button only closes it.
        Screen.press(Screen.dialog(), android.app.AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Screen.dialog().isShowing());
        assertFalse(activity.isFinishing());

        // Once it is not cancelable, the negative button finishes the activity.
        AppConfig.noticeCancelable = false;
        activity = Screen.start(null);
        Screen.press(Screen.dialog(), android.app.AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupPermissionsAreRequestedWithCodeOneAndTheAnswerKept() {
        AppConfig.requestPermissions = true;
        // With every flag false no request is made. The second configuration yields three
        // permissions requested under code 1.
        AppConfig.permissionConfig = "false,false,false,false";
        assertNull(shadowOf(Screen.start(null)).getLastRequestedPermission());
        AppConfig.permissionConfig = "true,false,true,false";
        MainActivity activity = Screen.start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // permissionGranted follows the first result entry: granted sets it, denied clears it.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.permissionGranted);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.permissionGranted);
    }

    @Test
    public void startupTaskResultIsLoadedInThePage() throws Exception {
        // The served body ends in a newline, yet the page must load the URL without it.
        HttpServer server = Screen.serve("/start", "https://example.org/from-task\n");
        try {
            AppConfig.introEnabled = false;
            AppConfig.startupTaskEnabled = true;
            AppConfig.startupTaskOption = true;
            AppConfig.startupTaskArg = "http://127.0.0.1:" + server.getAddress().getPort() + "/start";
            MainActivity activity = Screen.start(null);
            Screen.await(() -> "https://example.org/from-task".equals(Screen.url(activity)));
            assertEquals("https://example.org/from-task", Screen.url(activity));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closedScreenLeavesTheBus() {
        // Destroying the activity must unregister it from the default EventBus.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void umengStartsOnlyWithAKey() {
        Screen.start(null);
        // ShadowLog keeps entries across both starts in this test, so exactly one UMConfigure
        // entry means only the start with a key logged.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        AppConfig.umengKey = "key";
        Screen.start(null);
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());
    }

    @Test
    public void newIntentLoadsItsUrl() {
        MainActivity activity = Screen.start(null);
        // A later ACTION_VIEW intent loads its URL in the running activity.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/new")));
        assertEquals("https://example.org/new", Screen.url(activity));
    }
}
