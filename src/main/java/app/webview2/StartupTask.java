package app.webview2;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import app.core.MainActivity;

// Asks the address in arg on a worker thread; the page then loads the address it answers with
// (follow) or arg itself once it answers. The page gets it through the 33221 event.
public final class StartupTask implements Runnable {
    public final MainActivity activity;
    public final String arg;
    public final boolean follow;

    public StartupTask(MainActivity activity, String arg, boolean follow) {
        this.activity = activity;
        this.arg = arg;
        this.follow = follow;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(arg).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String answer = reader.readLine();
            reader.close();
            connection.disconnect();
            String url = follow ? (answer == null ? "" : answer.trim()) : arg;
            // The page view is set up 10 ms after the start; an answer may come before it.
            while (activity.currentView == null && !activity.isFinishing()) {
                SystemClock.sleep(20);
            }
            if (!url.isEmpty()) {
                EventBus.getDefault().post(new ViewTaskState(33221, url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
