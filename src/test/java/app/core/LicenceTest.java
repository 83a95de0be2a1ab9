/*
 * Covers the licence gate shown at start: the device code's format and stability, the code
 * dialog's answers to an empty code and to a code refused by the server, and a stored past expiry
 * date leading back to the code dialog. Before each test, setUp restores default settings, turns
 * the intro off so the dialog appears at start, and starts LicenseServer for the dialog to ask.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import drkr.v2dx.R;
import license.LicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Before
    public void setUp() throws Exception {
        Screen.reset();
        AppConfig.introEnabled = false;
        LicenseServer.start();
    }

    /**
     * Assumes the dialog's custom view is the EditText itself; any wrapping layout would make this
     * cast fail.
     */
    private static EditText codeField(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void deviceCodeIsStable() {
        MainActivity activity = Screen.start(null);
        String code = AppConfig.deviceCode(activity);
        // Sixteen upper-case hex characters, and a second call returns the same value.
        assertTrue(code, code.matches("[0-9A-F]{16}"));
        assertEquals(code, AppConfig.deviceCode(activity));
    }

    @Test
    public void emptyCodeIsRefusedAndTheDialogStays() {
        MainActivity activity = Screen.start(null);
        AlertDialog dialog = Screen.dialog();
        assertEquals(activity.getString(R.string.license_title), shadowOf(dialog).getTitle());
        // With an empty field, the positive button shows license_empty and leaves the dialog open
        // rather than dismissing it.
        Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.license_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void codeSentToTheServerIsRefusedAndTheDialogStays() throws Exception {
        MainActivity activity = Screen.start(null);
        AlertDialog dialog = Screen.dialog();
        codeField(dialog).setText("ABCD-1234");
        Screen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The server's answer comes back from another thread, so the toast is awaited. It must
        // start with license_refused and carry the server's REFUSED word, while the home page
        // stays loaded.
        Screen.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(activity.getString(R.string.license_refused, "")));
        assertTrue(toast, toast.contains("REFUSED"));
        assertTrue(dialog.isShowing());
        assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("", ""));
        assertTrue(Screen.url(activity).startsWith(AppConfig.homeUrl));
    }

    @Test
    public void pastExpiryShowsTheExpiredDialogWhoseButtonAsksForACode() {
        // Built but not set up, this activity only writes a past date into the activity
        // preferences before the real start reads it.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).get();
        first.getPreferences(Context.MODE_PRIVATE).edit().putString("", "2020/01/01").commit();
        MainActivity activity = Screen.start(null);
        AlertDialog expired = Screen.dialog();
        assertTrue(expired.isShowing());
        // On the expired dialog, the negative button leads to the code dialog instead of closing.
        Screen.press(expired, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog licence = Screen.dialog();
        assertEquals(activity.getString(R.string.license_title), shadowOf(licence).getTitle());
        assertTrue(licence.isShowing());
    }
}
