/*
 * Robolectric tests for page dialogs, permission requests and fullscreen video on both the system
 * WebView client and the X5 client. Each test starts a page with Screen.startPage and calls the
 * chrome clients directly. Page replies, denials and video callbacks are recorded in the answers
 * list, so each test can assert the exact order of calls.
 */
package app.core;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.webview.BrowserChromeClient;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview.WebViewChromeClient;
import app.webview.WebViewConfigurator;
import config.AppConfig;
import drkr.v2dx.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private MainActivity activity;
    private WebViewChromeClient chrome;
    /**
     * Collects callbacks in call order; JUnit builds a new test instance per test, so it starts
     * empty each time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Screen.startPage();
        chrome = (WebViewChromeClient) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    /**
     * Builds a JsResult whose receiver records "confirm" or "cancel" according to the result it
     * receives.
     */
    private JsResult jsResult() {
        return new JsResult(result -> answers.add(result.getResult() ? "confirm" : "cancel"));
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        // HTML in an alert is shown as plain text, e.g. "<b>Saved</b>" becomes "Saved"; alert and
        // confirm get different titles, and the cancelled confirm adds nothing to answers, as the
        // final list shows.
        chrome.onJsAlert(activity.systemWebView, "https://example.org/", "<b>Saved</b>", jsResult());
        AlertDialog dialog = Screen.dialog();
        assertEquals(activity.getString(R.string.au), shadowOf(dialog).getTitle());
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("confirm"), answers);
        JsResult refused = jsResult();
        chrome.onJsConfirm(activity.systemWebView, "https://example.org/", "Delete?", refused);
        assertEquals(activity.getString(R.string.av), shadowOf(Screen.dialog()).getTitle());
        Screen.press(Screen.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(refused).wasCancelled());
        chrome.onJsConfirm(activity.systemWebView, "https://example.org/", "Delete?", jsResult());
        Screen.press(Screen.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("confirm", "confirm"), answers);
    }

    @Test
    public void x5AlertConfirmAndLocationPrompt() {
        // The X5 alert's message ends with the page text; its negative button cancels, and a
        // confirm's positive button confirms.
        WebViewConfigurator configurator = Screen.x5(activity);
        BrowserChromeClient x5Chrome = new BrowserChromeClient(configurator);
        x5Chrome.onJsAlert(activity.x5WebView, "https://example.org/", "Hello", new X5Result());
        assertTrue(shadowOf(Screen.dialog()).getMessage().toString().endsWith("Hello"));
        Screen.press(Screen.dialog(), AlertDialog.BUTTON_NEGATIVE);
        x5Chrome.onJsConfirm(activity.x5WebView, "https://example.org/", "Sure?", new X5Result());
        Screen.press(Screen.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("cancel", "confirm"), answers);

        // The location prompt names the origin; the list is cleared just before each press, so
        // only that button's callback counts: positive grants with allow true, negative closes the
        // prompt without calling back.
        activity.x5WebView.loadUrl("https://maps.example.org/here");
        List<String> granted = new ArrayList<>();
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> granted.add(origin + " " + allow);
        x5Chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
        AlertDialog prompt = Screen.dialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("maps.example.org"));
        granted.clear();
        Screen.press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("https://maps.example.org true"), granted);

        x5Chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
        granted.clear();
        Screen.press(Screen.dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Screen.dialog().isShowing());
        assertTrue(granted.isEmpty());
    }

    private final class X5Result implements com.tencent.smtt.export.external.interfaces.JsResult {
        @Override
        public void cancel() {
            answers.add("cancel");
        }

        @Override
        public void confirm() {
            answers.add("confirm");
        }
    }

    @Test
    public void cameraAndMicrophoneRequestsAreGranted() {
        // Both clients grant camera and microphone requests in full, without any deny.
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> grants = new ArrayList<>();
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { grants.add(resources); }
            public void deny() { answers.add("deny"); }
        });
        BrowserChromeClient x5Chrome = new BrowserChromeClient(Screen.x5(activity));
        x5Chrome.onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { grants.add(resources); }
            public void deny() { answers.add("deny"); }
        });
        assertEquals(2, grants.size());
        assertArrayEquals(asked, grants.get(0));
        assertArrayEquals(asked, grants.get(1));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void fullscreenVideoCoversTheWindowTurnsAndIsRestored() {
        // A shown video is attached to the decor view, hides the page view and e2, sets
        // FLAG_FULLSCREEN and by 1.6 s turns the screen to landscape; with orientation
        // "portrait-setting", hiding returns to portrait.
        AppConfig.orientation = "portrait-setting";
        View video = new View(activity);
        WebChromeClient.CustomViewCallback callback = () -> answers.add("hidden");
        chrome.onShowCustomView(video, callback);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Screen.idle(1600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // A second video while one is showing is refused at once: its callback runs and it is
        // never attached.
        View second = new View(activity);
        chrome.onShowCustomView(second, () -> answers.add("second hidden"));
        assertEquals(List.of("second hidden"), answers);
        assertNull(second.getParent());

        // Hiding detaches the first video, runs its callback after the refused one's, and shows
        // the page view and e2 again.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of("second hidden", "hidden"), answers);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backKeyLeavesFullscreenVideo() {
        // The back key ends fullscreen, clearing MainApplication.videoFullscreen and
        // FLAG_FULLSCREEN and showing e2 again.
        chrome.onShowCustomView(new View(activity), () -> answers.add("hidden"));
        assertTrue(MainApplication.videoFullscreen);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MainApplication.videoFullscreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void disabledVideoIsRefusedAtOnceAndLeavesTheWindow() {
        // With customViewDisabled, both clients call the hide callback at once and leave the
        // window, its flags and the orientation unchanged, even after the 1.6 s a landscape turn
        // would take.
        AppConfig.customViewDisabled = true;
        View video = new View(activity);
        chrome.onShowCustomView(video, () -> answers.add("hidden"));
        new BrowserChromeClient(Screen.x5(activity)).onShowCustomView(new View(activity), () -> answers.add("x5 hidden"));
        assertEquals(List.of("hidden", "x5 hidden"), answers);
        assertNull(video.getParent());
        Screen.idle(1600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void videoPopupCopiesTheAddressAndClosesItself() throws Exception {
        // With showPopup, a video opens the popup, which closes itself later, so Screen.await
        // polls for that; e5 copies the loaded address to the clipboard and closes it, and e6 also
        // closes it.
        AppConfig.showPopup = true;
        activity.loadUrl("https://example.org/video");
        chrome.onShowCustomView(new View(activity), () -> answers.add("hidden"));
        assertTrue(activity.popupWindow.isShowing());
        Screen.await(() -> !activity.popupWindow.isShowing());
        assertFalse(activity.popupWindow.isShowing());

        activity.popupWindow.showAsDropDown(activity.findViewById(R.id.dm));
        activity.popupWindow.getContentView().findViewById(R.id.e5).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/video", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(activity.popupWindow.isShowing());

        activity.popupWindow.showAsDropDown(activity.findViewById(R.id.dm));
        activity.popupWindow.getContentView().findViewById(R.id.e6).performClick();
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void bridgesSetTheSharedFullscreenFlag() {
        // Both bridges set MainApplication.enabled from getSource: "true" sets it, "false" clears
        // it, and any other text leaves it unchanged.
        JsBridge bridge = new JsBridge(chrome.holder);
        bridge.getSource("true");
        assertTrue(MainApplication.enabled);
        bridge.getSource("other");
        assertTrue(MainApplication.enabled);
        bridge.getSource("false");
        assertFalse(MainApplication.enabled);
        JsBridge2 x5Bridge = new JsBridge2(Screen.x5(activity));
        x5Bridge.getSource("true");
        assertTrue(MainApplication.enabled);
        x5Bridge.getSource("false");
        assertFalse(MainApplication.enabled);
    }
}
