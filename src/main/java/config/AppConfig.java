/*
 * Holds the shell's settings as mutable static fields with defaults, plus helpers for the photo
 * folder, a device code, licence activation and saving data: URLs. prepare must run before
 * captureDir is read, since captureDir stays null until then. Activation starts in
 * showLicenseDialog: the dialog's button runs LicenseButton on a new thread, which queries the
 * server and posts the answer back to the main handler. There, a two-line "OK" answer is saved to
 * the activity's preferences and closes the dialog.
 */
package config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import app.core.MainActivity;
import app.core.MainApplication;
import app.core.StringDecoder;
import drkr.v2dx.R;

// The shell's settings, with their defaults.
public final class AppConfig {
    public static SharedPreferences prefs;

    public static String homeUrl = "http://127.0.0.1:18765/";
    public static String licenseHost = "http://127.0.0.1:18765/license";
    public static String licenseKey = "";
    public static boolean expiryCheckEnabled = true;

    public static boolean showTitleBar = true;
    public static boolean showToolbar = true;
    public static boolean fullscreen = false;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static boolean allowScreenshot = true;
    public static boolean backNavigates = true;
    public static boolean confirmExit = false;

    public static boolean introEnabled = true;
    public static boolean showSplash = false;
    public static boolean showCountdown = true;

    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeLink = "";
    public static boolean noticeCancelable = true;

    public static boolean requestPermissions = false;
    /**
     * Four comma-separated flags, all false by default.
     */
    public static String permissionConfig = "false,false,false,false";
    public static boolean startupTaskEnabled = false;
    public static String startupTaskArg = "";
    public static boolean startupTaskOption = false;
    public static String umengKey = "";

    public static boolean downloadEnabled = true;
    public static String allowedUrls = "";
    public static String customScript = "";
    public static boolean skipInjectedScript = false;
    public static boolean appendExtraScript = false;
    public static String userAgent = "";
    public static boolean networkAvailable = true;
    public static boolean customViewDisabled = false;
    public static boolean showPopup = false;

    // Where the camera saves the photo that the file chooser hands to the page.
    public static File captureDir;

    /**
     * Falls back to a Pictures folder in internal storage when getExternalFilesDir returns null,
     * then creates the folder; the mkdirs result is ignored, so an existing folder is fine.
     */
    public static void prepare(Context context) {
        captureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (captureDir == null) {
            captureDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        captureDir.mkdirs();
    }

    // This device's code: a digest of its Android id and the package name.
    public static String deviceCode(Context context) {
        // The package name is appended so one device gives different codes for different apps;
        // string concatenation turns a null id into the text "null".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
            StringBuilder code = new StringBuilder();
            // Keeps only the first 8 of the 32 digest bytes, each as two upper-case hex digits, so
            // the code is 16 characters; e.g. a first byte 0x0A gives "0A".
            for (int i = 0; i < 8; i++) {
                code.append(String.format("%02X", digest[i] & 0xFF));
            }
            return code.toString();
        } catch (Exception e) {
            // If SHA-256 or UTF-8 is unavailable, the undigested id plus package name is returned
            // instead.
            return id;
        }
    }

    // Asks for an activation code until the licence server at host accepts one.
    public static void showLicenseDialog(final Activity activity, final String host, final String key) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.license_hint);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.license_title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ak, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The listener is attached after show() because an AlertDialog creates its buttons only
        // when shown, and setting it on the button itself keeps the dialog open after a click, so
        // a refused code can be retried.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LicenseButton(activity, dialog, input, host, key));
    }

    static final class LicenseButton implements android.view.View.OnClickListener, Runnable {
        final Activity activity;
        final AlertDialog dialog;
        final EditText input;
        final String host;
        final String key;
        /**
         * Written by onClick on the main thread and read by run on the worker thread.
         */
        String code;

        LicenseButton(Activity activity, AlertDialog dialog, EditText input, String host, String key) {
            this.activity = activity;
            this.dialog = dialog;
            this.input = input;
            this.host = host;
            this.key = key;
        }

        @Override
        public void onClick(android.view.View view) {
            code = input.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(activity, R.string.license_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Each non-empty click starts its own thread, so a second click before the answer
            // arrives sends another request.
            new Thread(this).start();
        }

        // Sends the code off the main thread; the answer is handled back on it.
        @Override
        public void run() {
            String answer;
            try {
                // Every value is URL-encoded and appended straight to host, e.g. host
                // ".../license" gives ".../license?key=...&code=...&device=...", so host must not
                // already carry a query.
                String query = "?key=" + URLEncoder.encode(key, "UTF-8")
                        + "&code=" + URLEncoder.encode(code, "UTF-8")
                        + "&device=" + URLEncoder.encode(deviceCode(activity), "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(host + query).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Statuses of 400 and up are read from the error stream, which may be null, so a
                // failed request can still carry the server's text.
                int status = connection.getResponseCode();
                InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                StringBuilder text = new StringBuilder();
                if (stream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        text.append(line).append('\n');
                    }
                    reader.close();
                }
                connection.disconnect();
                // Any non-200 status is prefixed, e.g. 403 with body "bad" gives "HTTP 403 bad",
                // which is a single line and so can never pass the "OK" check.
                answer = (status == 200 ? "" : "HTTP " + status + " ") + text.toString().trim();
            } catch (IOException e) {
                // Network failures become their message; the "" + turns a null message into the
                // text "null".
                answer = "" + e.getMessage();
            }
            final String text = answer;
            // The answer is handed back to the main thread, where the toast and dialog calls
            // belong.
            MainApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAnswer(text);
                }
            });
        }

        // An answer "OK" with the expiry date on its second line activates; any other is a refusal.
        private void handleAnswer(String text) {
            // Body lines were joined with '\n' and trimmed, so a reply "OK\n<date>\n" becomes
            // exactly two lines; a third line or a first line other than OK is a refusal.
            String[] lines = text.split("\n");
            if (lines.length == 2 && lines[0].equals("OK")) {
                // Saves the trimmed second line and the current device code to this activity's
                // private preferences; commit writes synchronously before the dialog closes.
                activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putString(StringDecoder.decodeField(MainActivity.decode("")), lines[1].trim())
                        .putString(StringDecoder.decodeField(MainActivity.decode("")), deviceCode(activity))
                        .commit();
                dialog.dismiss();
                return;
            }
            // The refusal toast shows the whole answer, such as an HTTP status or an exception
            // message, and leaves the dialog open.
            Toast.makeText(activity, activity.getString(R.string.license_refused, text), Toast.LENGTH_LONG).show();
        }
    }

    // Writes the Base64 payload of a data: URL to the file at path.
    public static void writeDataUrl(String base64, String path) throws IOException {
        // Missing parent folders are created first; the finally closes the stream even when
        // decoding or writing throws.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }
}
