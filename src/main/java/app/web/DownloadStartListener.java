package app.web;

import android.webkit.DownloadListener;

import app.core.MainActivity;
import dispatch.DispatchTask;

// The system view's downloads: startDownload reads the network, so it runs off the main thread.
public final class DownloadStartListener implements DownloadListener {
    public final MainActivity owner;

    public DownloadStartListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(new DispatchTask(this, 9, url)).start();
    }
}
