package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import license.LicenseServer;

// Starts the app in Robolectric and prints its screen: mvn -q test -Dtest=AppLauncher [-Durl=...]
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        LicenseServer.start();
        MainActivity activity = Screen.start(System.getProperty("url"));
        Screen.idle(4000);
        System.out.println(Screen.describe(activity));
    }
}
