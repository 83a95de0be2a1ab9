/*
 * Holds static helpers shared by the app tests. On first load it snapshots every public static
 * AppConfig field, so reset can put them back, along with other static flags that would otherwise
 * leak between tests in one JVM. start builds MainActivity through its lifecycle with an
 * ACTION_VIEW intent, then runs briefly posted work. The other helpers drain or wait on the main
 * looper, press dialog buttons, serve fixed HTTP bodies, and read back the loaded URL, the latest
 * dialog and the visible texts. Tests call reset, directly or through startPage, before changing
 * AppConfig for a start.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

import static org.robolectric.Shadows.shadowOf;

// Starts the app as Android would and reads what its screen shows.
public final class Screen {
    /**
     * Filled once when Screen is first initialised, so the defaults are whatever AppConfig held at
     * that moment. Object values are kept as references, not copied.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        try {
            // getFields returns only public fields, including inherited ones. Instance fields are
            // skipped because reset sets with a null target.
            for (Field field : AppConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    DEFAULTS.put(field, field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            // Turns an access failure into an error that stops class initialisation, instead of
            // tests running on unknown defaults.
            throw new AssertionError(e);
        }
    }

    // Puts the settings back to the app's defaults; the tests change them before a start.
    public static void reset() throws Exception {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // Static state outside AppConfig that the snapshot does not cover is cleared by hand.
        MainApplication.videoFullscreen = false;
        MainApplication.enabled = false;
        app.webview2.PairStore.values.clear();
        EventBus.clearCaches();
        MainActivity.startTime = 0;
    }

    // Starts on the page itself: default settings with the intro and the licence check off.
    public static MainActivity startPage() throws Exception {
        reset();
        AppConfig.introEnabled = false;
        AppConfig.expiryCheckEnabled = false;
        return start(null);
    }

    /**
     * A null url gives an intent with no data, so the app picks its own home page. setup() drives
     * create, start and resume, and the 100 ms idle runs posted work without reaching longer
     * delays such as the intro countdown.
     */
    public static MainActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    // Sets up the X5 page view as TimerHandler does where X5 can load.
    public static app.webview.WebViewConfigurator x5(MainActivity activity) {
        // Replaces any existing X5 view and makes it current, so later loads and chooser results
        // go to it.
        activity.x5WebView = new app.webview3.SwipeWebView(activity, null);
        app.webview.WebViewConfigurator configurator =
                new app.webview.WebViewConfigurator(activity, activity.x5WebView, activity.progressBar, activity);
        activity.x5WebView.setWebViewClient(new app.web.WebClientHandler(0, activity));
        activity.currentView = activity.x5WebView;
        return configurator;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs the tasks that fall due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // Runs the main looper until the condition holds, for work that other threads post to it.
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Tries at most 200 times, 25 ms apart, which is about five seconds. It returns quietly on
        // timeout, so callers assert the condition again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    // Presses a dialog's button; the dialog runs its listener from the main looper.
    public static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Listeners posted by the click only run once the looper idles.
        idle(10);
    }

    // A server on 127.0.0.1 that answers path with body.
    public static com.sun.net.httpserver.HttpServer serve(String path, String body) throws java.io.IOException {
        // Port 0 lets the system choose a free port, which callers read back through
        // getAddress().getPort(). The context matches by path prefix, so query strings still reach
        // the handler.
        com.sun.net.httpserver.HttpServer server =
                com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length is taken from the UTF-8 bytes, not the character count, so non-ASCII
            // bodies are not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(MainActivity activity) {
        // The last URL loaded on the system web view, or null before any load.
        return shadowOf(activity.systemWebView).getLastLoadedUrl();
    }

    public static AlertDialog dialog() {
        // The most recent dialog even after it is dismissed, or null when none was shown; callers
        // check isShowing themselves.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a readable dump of visible texts, the current page view and its URL, any showing
     * dialog and the latest toast, for use in assertion messages.
     */
    public static String describe(MainActivity activity) {
        StringBuilder out = new StringBuilder("Screen texts:\n");
        texts(activity.getWindow().getDecorView(), out);
        if (activity.currentView != null) {
            out.append("Page view: ").append(activity.currentView.getClass().getSimpleName())
                    .append(" loaded ").append(url(activity)).append('\n');
        }
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" | ")
                    .append(shadowOf(dialog).getMessage()).append('\n');
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
