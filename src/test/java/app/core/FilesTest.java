/*
 * Exercises MainActivity's upload chooser, download handling, data-URL saving and
 * storage-permission dialog under Robolectric, and checks what reaches page callbacks, toasts,
 * dialogs and started intents. setUp registers an external storage directory, starts the page with
 * intro and licence check off, and keeps the chrome client installed on the system web view. Tests
 * then call that client, or other entry points, directly. choose() clicks an entry in the latest
 * dialog's list. Every callback result is appended to received in arrival order, so each final
 * assertion depends on the exact sequence of chooser calls and activity results before it.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.web.DownloadStartListener;
import app.web.FileActionClickListener;
import app.task.JsResultListener;
import app.webview.BrowserChromeClient;
import app.webview.JsBridge;
import app.webview.WebViewChromeClient;
import app.webview2.AppUtils;
import config.AppConfig;
import drkr.v2dx.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private MainActivity activity;
    private WebChromeClient chrome;
    /**
     * JUnit builds a fresh instance for each test method, so this list starts empty in every test.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Gives file-writing code an external directory to resolve under Robolectric, where none
        // exists by default.
        ShadowEnvironment.addExternalDir("storage");
        activity = Screen.startPage();
        // The client installed by the activity's own start, so calls below go through the app's
        // real wiring rather than a separately built client.
        chrome = shadowOf(activity.systemWebView).getWebChromeClient();
    }

    /**
     * Needs a showing dialog whose view tree holds a ListView, otherwise find returns null and the
     * click throws. The position doubles as the id, and the 10 ms idle runs whatever the click
     * listener posts.
     */
    private void choose(int item) {
        ListView list = find(Screen.dialog().getWindow().getDecorView());
        list.performItemClick(null, item, item);
        Screen.idle(10);
    }

    /**
     * Depth-first, pre-order search that returns the first ListView met, or null when the tree
     * holds none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Records a Uri array as Arrays.toString and anything else through String.valueOf. A single
     * camera Uri is stored bare and null is stored as "null", which lets the assertions tell both
     * callback shapes apart.
     */
    private <T> com.tencent.smtt.sdk.ValueCallback<T> x5Callback() {
        return value -> received.add(value instanceof Uri[] ? Arrays.toString((Uri[]) value) : String.valueOf(value));
    }

    @Test
    public void uploadTakesAPhotoOrAPickedFileOrNothing() {
        // Arrays.toString turns a null array into "null", so a chooser answered with nothing shows
        // up as that text.
        android.webkit.ValueCallback<Uri[]> callback = value -> received.add(Arrays.toString(value));
        chrome.onShowFileChooser(activity.systemWebView, callback, null);
        // Entry 0 starts image capture with request code 11 and cameraUri as the output target. An
        // OK result with no data intent still answers with that Uri.
        choose(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(11, capture.requestCode);
        assertEquals(activity.cameraUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        activity.onActivityResult(11, Activity.RESULT_OK, null);

        chrome.onShowFileChooser(activity.systemWebView, callback, null);
        choose(1);
        // Entry 1 starts a picker with request code 10000, and the picked data Uri is passed on.
        assertEquals(10000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));

        chrome.onShowFileChooser(activity.systemWebView, callback, null);
        // Entry 2 answers null at once. The chooser opened next, then answered with a cancelled
        // 10000 result, also answers null, which gives the four entries expected below.
        choose(2);
        chrome.onShowFileChooser(activity.systemWebView, callback, null);
        activity.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("[" + activity.cameraUri + "]", "[content://files/7]", "null", "null"), received);
    }

    @Test
    public void x5UploadHandsBothKindsOfCallback() {
        // Builds the X5-side client on a view set up the way Screen.x5 sets it up, so cameraUri
        // and request codes are shared with the system path.
        BrowserChromeClient x5Chrome = new BrowserChromeClient(Screen.x5(activity));
        x5Chrome.onShowFileChooser(activity.x5WebView, x5Callback(), null);
        choose(1);
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/8")));
        // The three-argument openFileChooser takes a single-value callback, so the camera result
        // is recorded as the bare Uri, without brackets.
        x5Chrome.openFileChooser(x5Callback(), "image/*", "camera");
        choose(0);
        activity.onActivityResult(11, Activity.RESULT_OK, null);
        x5Chrome.openFileChooser(x5Callback(), "image/*", "");
        // Cancelling the dialog rather than picking an entry must still answer the callback with
        // null.
        Screen.dialog().cancel();
        Screen.idle(10);
        assertEquals(Arrays.asList("[content://files/8]", String.valueOf(activity.cameraUri), "null"), received);
    }

    @Test
    public void downloadLinkIsTakenOrRefusedWhenDownloadsAreOff() throws Exception {
        // With default settings, the link brings toast bb and the URL is loaded in the system web
        // view. Both are awaited because the work is posted from another thread.
        new DownloadStartListener(activity).onDownloadStart("https://example.org/app.apk", "", "", "", 0);
        Screen.await(() -> activity.getString(R.string.bb).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());
        Screen.await(() -> Screen.url(activity).contains("https://example.org/app.apk"));
        assertTrue(Screen.url(activity).contains("https://example.org/app.apk"));

        // Left changed on purpose: the next setUp restores it through Screen.reset.
        AppConfig.downloadEnabled = false;
        new DownloadStartListener(activity).onDownloadStart("https://example.org/b.apk", "", "", "", 0);
        Screen.await(() -> activity.getString(R.string.ax).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.ax), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedFileIsSavedAndCanBeOpened() throws Exception {
        // Serves the body on a free local port. putSetting stores a Content-Disposition-style
        // value under the URL key, and the saved file is expected to take the name given there.
        HttpServer server = Screen.serve("/get", "%PDF-1.4 report");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=1";
            AppUtils.putSetting(url, "[attachment; filename=\"report.pdf\"]");
            new JsResultListener(activity, activity, url, 3).run();
            Screen.await(() -> Screen.dialog() != null && Screen.dialog().isShowing());
        } finally {
            server.stop(0);
        }
        AlertDialog dialog = Screen.dialog();
        assertEquals(activity.getString(R.string.b6), shadowOf(dialog).getTitle());
        String message = shadowOf(dialog).getMessage().toString();
        // The message holds the absolute path. Cutting at the first slash drops the text before it
        // and leaves a path whose name and bytes can be checked.
        File file = new File(message.substring(message.indexOf('/')));
        assertEquals("report.pdf", file.getName());
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The positive button opens the file with ACTION_VIEW, a file Uri and the PDF MIME type.
        // It is launched through the application, so it is read from the application's shadow.
        Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void dataUrlIsSavedUnderANewNameOrRefused() throws Exception {
        // Grants all-files access so the bridge may write. The dialog case below uses MODE_IGNORED
        // instead.
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Requires the system chrome client to be a WebViewChromeClient and reuses its holder, so
        // the bridge acts on the live activity.
        JsBridge bridge = new JsBridge(((WebViewChromeClient) chrome).holder);
        // An empty name makes the bridge pick one, with the extension taken from text/plain. The
        // success toast is string ar with the path as its argument, and the prefix is that string
        // formatted with nothing, assuming the path comes last.
        bridge.down("data:text/plain;base64,SGVsbG8=", "");
        Screen.idle(10);
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = activity.getString(R.string.ar, "");
        assertTrue(saved, saved.startsWith(prefix));
        File file = new File(saved.substring(prefix.length())).getAbsoluteFile();
        assertTrue(file.getName().endsWith(".txt"));
        assertEquals("Hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Removed so the next saves do not find an earlier file in place.
        file.delete();

        // A name with a parent-directory step, or one without an extension, must be refused. The
        // check looks for escape.txt one directory above the save directory, where the step would
        // have put it.
        for (String name : new String[]{"../escape.txt", "noextension"}) {
            bridge.down("data:text/plain;base64,SGVsbG8=", name);
            Screen.idle(10);
            assertFalse(ShadowToast.getTextOfLatestToast().startsWith(prefix));
            assertFalse(new File(file.getParentFile().getParentFile(), "escape.txt").exists());
        }
        // An unknown MIME type gives no extension to save under, so it must be refused too.
        bridge.down("data:application/x-unknown-kind;base64,SGVsbG8=", "");
        Screen.idle(10);
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    @Test
    public void storageDialogClosesOpensSettingsOrAsks() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        int uid = activity.getApplicationInfo().uid;
        // With access ignored, the check returns false and leaves permissionDialog showing message
        // as.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(activity.checkStoragePermission());
        AlertDialog dialog = activity.permissionDialog;
        assertEquals(activity.getString(R.string.as), shadowOf(dialog).getMessage().toString());
        // The positive button sends the user to the all-files-access settings screen for this
        // package.
        Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:drkr.v2dx", settings.getDataString());

        // A second check replaces the dialog, and the earlier one must no longer be showing. The
        // negative button only dismisses.
        activity.checkStoragePermission();
        AlertDialog second = activity.permissionDialog;
        assertFalse(dialog.isShowing());
        Screen.press(second, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(second.isShowing());

        // With access still ignored, this listener asks for runtime permissions under request code
        // 1.
        new FileActionClickListener(activity, 2).onClick(null, 0);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once access is allowed, the check passes without a dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.checkStoragePermission());
    }
}
