/*
 * Two constructors fill separate sets of fields, and onClick picks its branch by whether activity
 * is null. The first kind opens the licence dialog through AppConfig with the stored host and key.
 * The second answers an X5 geolocation request for origin.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.core.MainActivity;
import config.AppConfig;

// On the expired-licence dialog it opens the licence dialog; on the location prompt it grants the origin.
public final class GeoPermissionHandler implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String host;
    public final String key;
    public final BrowserChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPermissionHandler(MainActivity activity, String host, String key) {
        this.activity = activity;
        this.host = host;
        this.key = key;
        this.client = null;
        this.callback = null;
        this.origin = null;
    }

    public GeoPermissionHandler(BrowserChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.activity = null;
        this.host = null;
        this.key = null;
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity != null) {
            AppConfig.showLicenseDialog(activity, host, key);
        } else {
            // Grants access with allow true; retain false asks the engine not to remember the
            // grant for later visits.
            callback.invoke(origin, true, false);
        }
    }
}
