package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.core.MainActivity;
import dispatch.DispatchTask;

// The X5 view's downloads, run off the main thread like DownloadStartListener's.
public final class TaskDispatcher implements DownloadListener {
    public final MainActivity owner;

    public TaskDispatcher(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(new DispatchTask(this, 8, url)).start();
    }
}
