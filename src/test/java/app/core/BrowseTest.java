/*
 * Robolectric tests for the browser screen: the address bar, toolbar buttons, back key, link
 * filtering, page-finished handling and the progress bar. Each test starts a fresh page through
 * Screen.startPage, then acts through the real views or the clients registered on the system
 * WebView and checks what the user would see. Tests switch behaviour by assigning static AppConfig
 * fields directly.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.web.WebClientHandler;
import app.webview.WebViewChromeClient;
import config.AppConfig;
import drkr.v2dx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Screen.startPage();
    }

    @Test
    public void addressBarLoadsWhatIsTyped() {
        // Enter in the address bar and the go button both load the typed text exactly as given.
        activity.urlInput.setText("https://example.org/typed");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/typed", Screen.url(activity));
        activity.urlInput.setText("https://example.org/go");
        activity.goButton.performClick();
        assertEquals("https://example.org/go", Screen.url(activity));

        // Focus selects the whole text, and the go button's frame hides when the bar is empty and
        // shows again once it holds text.
        activity.urlInput.requestFocus();
        assertEquals(0, activity.urlInput.getSelectionStart());
        assertEquals(activity.urlInput.length(), activity.urlInput.getSelectionEnd());
        activity.urlInput.setText("");
        assertFalse(activity.goButton.isShown());
        activity.urlInput.setText("x");
        assertTrue(activity.goButton.isShown());

        // A received page title replaces the address bar text.
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        chrome.onReceivedTitle(activity.systemWebView, "Page title");
        assertEquals("Page title", activity.urlInput.getText().toString());
    }

    @Test
    public void toolbarActsOnThePageView() {
        // cv goes back only because canGoBack is stubbed true; cx reloads, and both cz and the
        // logo leave the view on activity.currentUrl, even after another page was loaded.
        shadowOf(activity.systemWebView).setCanGoBack(true);
        activity.findViewById(R.id.cv).performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
        activity.findViewById(R.id.cx).performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        activity.findViewById(R.id.cz).performClick();
        assertEquals(activity.currentUrl, Screen.url(activity));
        activity.loadUrl("https://example.org/3");
        activity.logoView.performClick();
        assertEquals(activity.currentUrl, Screen.url(activity));
    }

    @Test
    public void backKeyGoesBackThenWarnsOrAsksBeforeLeaving() {
        // Back moves back in the page while it can; on the first page it only warns with a toast,
        // and with confirmExit it asks instead, and the asserts show that the positive button
        // closes the question without the activity finishing.
        shadowOf(activity.systemWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());

        shadowOf(activity.systemWebView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        AppConfig.confirmExit = true;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.an), shadowOf(Screen.dialog()).getMessage().toString());
        Screen.press(Screen.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(Screen.dialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksLeaveTheAppUnlessAllowed() {
        // With allowedUrls empty every link stays in the view; once set, a subdomain of an allowed
        // host stays, while any other host returns true, even with the allowed name in its query.
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://other.org/"));
        AppConfig.allowedUrls = "example.org";
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://www.example.org/a"));
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://other.org/"));
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://other.org/?u=example.org"));
    }

    @Test
    public void allowedHostsMatchByHostSubdomainAndPath() {
        // On the X5 client, entries are comma-separated with spaces ignored: a host with a path
        // allows that path on the host and its subdomains regardless of case, a scheme and port
        // still match that host on any port, and a leading dot allows subdomains; a lookalike
        // prefix, a host with the name as a prefix, or the name in a query is refused.
        Screen.x5(activity);
        WebClientHandler client = new WebClientHandler(0, activity);
        AppConfig.allowedUrls = "example.org/docs, http://shop.test:8080,.cdn.test";
        String[] allowed = {"https://example.org/docs/a", "https://sub.example.org/DOCS", "https://shop.test/x",
                "http://shop.test:9090/", "https://img.cdn.test/p.png"};
        String[] refused = {"https://example.org/other", "https://notexample.org/docs", "https://evil.test/?u=shop.test",
                "https://shop.test.evil.org/"};
        for (String url : allowed) {
            assertFalse(url, client.shouldOverrideUrlLoading(activity.x5WebView, url));
        }
        for (String url : refused) {
            assertTrue(url, client.shouldOverrideUrlLoading(activity.x5WebView, url));
        }
    }

    @Test
    public void pageFinishedHidesLoadingLaterAndDimsNavigation() {
        // Loading is still visible 4.9 s after the page finished and gone by 5.1 s; back and
        // forward are dimmed to alpha 120 while the page can't move, and back returns to 255 once
        // it can.
        activity.loadingLayout.setVisibility(View.VISIBLE);
        shadowOf(activity.systemWebView).setCanGoBack(false);
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        client.onPageFinished(activity.systemWebView, "https://example.org/");
        assertEquals(120, activity.backButton.getImageAlpha());
        assertEquals(120, activity.forwardButton.getImageAlpha());
        Screen.idle(4900);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        Screen.idle(200);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        shadowOf(activity.systemWebView).setCanGoBack(true);
        client.onPageFinished(activity.systemWebView, "https://example.org/");
        assertEquals(255, activity.backButton.getImageAlpha());
    }

    @Test
    public void progressBarRunsToTheEndAndHides() {
        // animateProgress(0, 95, 400) takes the bar to 95 and keeps it shown; a report of 30
        // leaves it shown, while 80 finishes it at 100 and hides it within 200 ms.
        WebViewChromeClient chrome = (WebViewChromeClient) shadowOf(activity.systemWebView).getWebChromeClient();
        activity.progressBar.setVisibility(View.VISIBLE);
        chrome.holder.animateProgress(0, 95, 400);
        Screen.idle(500);
        assertEquals(95, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(activity.systemWebView, 30);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(activity.systemWebView, 80);
        Screen.idle(200);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
