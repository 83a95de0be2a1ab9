package app.core;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.webview3.TouchWebView;
import config.AppConfig;

import static org.junit.Assert.assertEquals;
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
        Screen.idle(4000);
        assertTrue(activity.currentView instanceof TouchWebView);
        assertTrue(Screen.url(activity), Screen.url(activity).startsWith(AppConfig.homeUrl + "?"));
        assertEquals(activity.getString(drkr.v2dx.R.string.license_title), shadowOf(Screen.dialog()).getTitle());
        assertTrue(Screen.dialog().isShowing());
    }
}
