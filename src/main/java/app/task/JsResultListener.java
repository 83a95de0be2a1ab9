/*
 * Downloads a URL into the app's external Downloads folder, then posts a kind 12 DispatchTask with
 * the file and the context to the main handler. When called on the main thread, run starts a new
 * Thread on this same object and returns, so the work happens on the second run. The file name
 * comes from header text stored in PairStore under the URL, if any. Any failure becomes a toast.
 */
package app.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.MainActivity;
import app.core.MainApplication;
import app.webview2.AppUtils;
import app.webview2.PairStore;
import dispatch.DispatchTask;

// Mode 3: saves the file behind a download link, then shows the "saved" dialog on the main thread.
public final class JsResultListener implements Runnable {
    public final MainActivity activity;
    public final Activity context;
    public final String url;
    public final int mode;

    public JsResultListener(MainActivity activity, Activity context, String url, int mode) {
        this.activity = activity;
        this.context = context;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The thread id saved in MainApplication.onCreate identifies the main thread, where
        // network I/O would throw NetworkOnMainThreadException.
        if (MainApplication.mainThreadId == android.os.Process.myTid()) {
            new Thread(this).start();
            return;
        }
        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            File file = new File(dir, fileName());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // Posting hands kind 12 the file and the context on the main thread, where the dialog
            // may be shown.
            MainApplication.mainHandler.post(new DispatchTask(file, 12, context));
        } catch (Exception e) {
            AppUtils.showToast(context, String.valueOf(e.getMessage()));
        }
    }

    // The name from the header that startDownload stored, else the link's last path segment.
    private String fileName() {
        Object header = PairStore.values.get(url);
        if (header != null) {
            String text = header.toString();
            int at = text.indexOf("filename=");
            if (at >= 0) {
                // Takes the text after "filename=" up to the first ';' or ']', then strips quotes
                // and spaces. For example, attachment; filename="a b.pdf" gives a b.pdf.
                String name = text.substring(at + 9).split("[;\\]]")[0].replace("\"", "").trim();
                // getName keeps only the last path part, so "../x/y.pdf" becomes "y.pdf" and the
                // file is written inside dir.
                name = new File(name).getName();
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        String last = Uri.parse(url).getLastPathSegment();
        return last == null || last.isEmpty() ? "download" : last;
    }
}
