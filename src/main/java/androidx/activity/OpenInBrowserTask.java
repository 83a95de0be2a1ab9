package androidx.activity;

import app.core.MainActivity;
import app.web.DownloadStartListener;
import dispatch.DispatchTask;
import ui.TaskDispatcher;

// A link that was no download: it goes to another app (10 from the X5 view, 11 from the system view).
public final class OpenInBrowserTask implements Runnable {
    public final int mode;
    public final DispatchTask task;

    public OpenInBrowserTask(int mode, DispatchTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        MainActivity activity = mode == 10
                ? ((TaskDispatcher) task.target).owner
                : ((DownloadStartListener) task.target).owner;
        MainActivity.openInBrowser(activity, (String) task.argument);
    }
}
