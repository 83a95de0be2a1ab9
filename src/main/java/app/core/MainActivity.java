/*
 * Hosts a web-wrapper screen that shows pages in either an X5 SwipeWebView or a system
 * TouchWebView, with currentView deciding which engine every load, back, history, file-chooser and
 * destroy call goes to. onCreate drives setup from AppConfig: window mode, status bar color,
 * orientation, startup permissions, notice dialog, background startup task, stored expiry and
 * license checks, then an optional intro screen with a countdown. Toolbar and popup buttons
 * forward to ActionClickListener by number, and EventBus ViewTaskState events plus TimerHandler
 * and CountdownTimer trigger later work. File chooser results come in through onActivityResult and
 * go to one of three pending callbacks, each cleared after it gets a value.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.compat.CutoutHelper;

import config.AppConfig;

import app.webview3.SwipeWebView;
import app.webview3.TouchWebView;
import app.core.widget.BaseWebView;

import app.dialog.AlertDialogBuilder;
import app.dialog.AlertDialogParams;
import app.dialog.AppAlertDialog;
import app.dialog.TimerHandler;

import app.file.FileOps;

import compat.PermissionCompat;

import app.task.JsResultListener;

import app.ui.BaseListener;

import app.web.ActionClickListener;
import app.web.CancelHandler;
import app.web.CountdownTimer;
import app.web.EnterKeyListener;
import app.web.FileActionClickListener;
import app.web.InfoDialog;
import app.web.VisibilityClickListener;

import app.webview.GeoPermissionHandler;

import app.webview2.AppUtils;
import app.webview2.NoticeCancelListener;
import app.webview2.NoticeConfirmListener;
import app.webview2.PairStore;
import app.webview2.StartupTask;
import app.webview2.ViewTaskState;

import dispatch.DispatchTask;
import app.widget.InputFocusListener;
import app.widget.InputTextWatcher;
import app.widget.InputTouchListener;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import drkr.v2dx.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are public and listeners are constructed with this activity, so the view references,
 * callbacks and flags below are shared state read and written from outside this class as well as
 * inside it.
 */
@SuppressWarnings("unused")
public class MainActivity extends Activity {

    /**
     * Set when the class loads and reset by handleBackExit, this is the time of the last counted
     * back press for the two-second double-press exit; a back press within 2000 ms of class
     * loading therefore exits at once.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * Filled once by the static initializer with two entries taken from StringDecoder.decodeField.
     */
    public static final String[] PRESET_VALUES;
    /**
     * Set from the launching intent's data in onCreate; when non-null, loadHomeUrl loads it
     * instead of the built home URL.
     */
    public URL pageUrl;
    public TextView promptText;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    public View bottomBar;
    /**
     * Holds the storage permission dialog currently on screen so checkStoragePermission can close
     * it before showing a new one, keeping at most one open from that method.
     */
    public AppAlertDialog permissionDialog;
    /**
     * Points at this instance only after onCreate runs; handleBackExit and applyFullscreen
     * dereference it, so they must not be called earlier.
     */
    public MainActivity activity;
    /**
     * Pending single-file callback for X5 pages; onActivityResult and cancelFileChooser deliver
     * one value and then null the field.
     */
    public ValueCallback filePathCallback;
    /**
     * Pending multi-file callback for X5 pages; it is preferred over filePathCallback when both
     * are set, and nulled after delivery.
     */
    public ValueCallback filePathsCallback;
    /**
     * Pending multi-file callback for the system WebView, delivered and nulled the same way as the
     * X5 ones.
     */
    public android.webkit.ValueCallback systemFilePathsCallback;
    public TextView statusText;
    public FrameLayout webContainer;
    public WebView webView;
    public FrameLayout errorContainer;
    public LinearLayout loadingLayout;
    public ViewGroup contentLayout;
    public PopupWindow popupWindow;
    /**
     * Target of a camera capture; handed to the pending callback when request code 11 returns
     * RESULT_OK.
     */
    public Uri cameraUri;
    /**
     * The active page view: an instance of BaseWebView selects x5WebView, anything else selects
     * systemWebView, and null makes loadUrl and onNewIntent do nothing.
     */
    public ViewGroup currentView;
    public SwipeWebView x5WebView;
    public TouchWebView systemWebView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton goButton;
    public ImageView logoView;
    public EditText urlInput;
    public final Handler uiHandler = MainApplication.mainHandler;
    /**
     * Ends up as the home URL with a query parameter and a short device hash appended by
     * loadHomeUrl.
     */
    public String currentUrl;
    public ProgressBar progressBar;
    /**
     * Recomputed by checkStoragePermission and by onRequestPermissionsResult for request code 1,
     * so it reflects only the latest check.
     */
    public boolean permissionGranted;
    /**
     * Built in the constructor around this activity; onCreate sends it message 1 after 10 ms and
     * onDestroy removes all of its pending messages.
     */
    public final TimerHandler timerHandler;

    static {
        empty();
        logMarker("", "");
        // Builds the two-element array before any instance exists, each slot taken from a separate
        // StringDecoder.decodeField result.
        String[] values = new String[2];
        values[0] = StringDecoder.decodeField(decode(""));
        empty();
        logMarker("", "");
        values[1] = StringDecoder.decodeField(decode(""));
        PRESET_VALUES = values;
        empty();
    }

    public MainActivity() {
        empty();
        logMarker("", "");
        currentUrl = "";
        progressBar = null;
        permissionGranted = false;
        // Creating the handler here lets the field be final and ready before onCreate posts to it.
        timerHandler = new TimerHandler(this);
        empty();
    }

    /**
     * Checks four prefixes from StringDecoder.decodeField in order and returns true at the first
     * match, false if none match; a null url throws NullPointerException.
     */
    public static boolean hasKnownPrefix(MainActivity activity, String url) {
        empty();
        if (!url.startsWith(StringDecoder.decodeField(decode("")))) {
            empty();
            logMarker("", "");
            if (!url.startsWith(StringDecoder.decodeField(decode("")))) {
                empty();
                SystemClock.uptimeMillis();
                if (!url.startsWith(StringDecoder.decodeField(decode("")))) {
                    empty();
                    Locale.getDefault();
                    if (!url.startsWith(StringDecoder.decodeField(decode("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Always returns the empty string and has no side effects.
     */
    public static String empty() {
        return "";
    }

    /**
     * 打开外部应用
     */
    public static void openIntentUri(MainActivity activity, String url) {
        try {
            // URI_INTENT_SCHEME parses the intent: syntax, so extras, package and action written
            // in the URL become part of the Intent.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding CATEGORY_BROWSABLE and clearing the component, the selector and the URI grant
            // flags means the parsed URL cannot name an exact component or selector or pass
            // read/write URI grants, and only activities that accept browsable links can match.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // 无法直接解析时改用普通方式打开
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                empty();
                Thread.yield();
                // Picks one of two actions from StringDecoder.decodeField depending on whether the
                // URL contains a marker, and in both branches passes the raw URL as data.
                if (url.contains(StringDecoder.decodeField(decode("")))) {
                    empty();
                    logMarker("", "");
                    String action = StringDecoder.decodeField(decode(""));
                    intent = new Intent(action);
                    intent.setData(Uri.parse(url));
                } else {
                    empty();
                    ViewConfiguration.getLongPressTimeout();
                    String action = StringDecoder.decodeField(decode(""));
                    Uri uri = Uri.parse(url);
                    intent = new Intent(action, uri);
                }
            }
            // Runs with the parsed intent, or with the rebuilt one when nothing resolved; parse
            // failures and a missing handler end up in the catch below and are only logged.
            activity.startActivity(intent);
        } catch (Exception e) {
            empty();
            logMarker("==", "==");
            Log.e("==", e.getMessage());
        }
        empty();
    }

    /**
     * 优先用匹配的应用打开，没有则弹出选择器
     */
    public static void openInBrowser(MainActivity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        empty();
        logMarker("", "");
        // Builds a query intent from a decoded action with null data plus a decoded category, and
        // asks PackageManager for matching activities that accept MATCH_DEFAULT_ONLY.
        String queryAction = StringDecoder.decodeField(decode(""));
        Intent urlIntent = new Intent(queryAction, null);
        empty();
        logMarker("", "");
        urlIntent.addCategory(StringDecoder.decodeField(decode("")));
        List<ResolveInfo> browserList = pm.queryIntentActivities(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
        empty();
        System.nanoTime();
        String viewAction = StringDecoder.decodeField(decode(""));
        if (browserList != null && browserList.size() > 0) {
            for (ResolveInfo resolveInfo : browserList) {
                // Labels are lowercased with Locale.ROOT so the substring tests ignore case
                // independent of the device language; an app whose label contains none of the
                // three decoded substrings is skipped.
                String label = pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                empty();
                logMarker("", "");
                if (!label.contains(StringDecoder.decodeField(decode("")))) {
                    empty();
                    Calendar.getInstance();
                    if (!label.contains(StringDecoder.decodeField(decode("")))) {
                        empty();
                        SystemClock.uptimeMillis();
                        if (!label.contains(StringDecoder.decodeField(decode("")))) {
                            continue;
                        }
                    }
                }
                // The first matching app gets an explicit intent via setClassName, so no chooser
                // appears and the method returns after starting it.
                Intent intent = new Intent();
                intent.setAction(viewAction);
                intent.setData(Uri.parse(url));
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(intent);
                empty();
                return;
            }
        }
        // Reached when the list is empty or no label matched; the chooser titled R.string.aj opens
        // only if some activity resolves the view intent, otherwise nothing happens.
        Intent fallbackIntent = new Intent();
        fallbackIntent.setAction(viewAction);
        fallbackIntent.setData(Uri.parse(url));
        if (fallbackIntent.resolveActivity(activity.getPackageManager()) != null) {
            fallbackIntent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(fallbackIntent, activity.getString(R.string.aj)));
        }
        empty();
    }

    // 字符串解码
    public static String decode(String input) {
        String part;
        try {
            Looper.getMainLooper();
            // Any exception while Base64-decoding or selecting the element below, such as
            // malformed input or an index past the end, makes the method return its input
            // unchanged.
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            // Uses the platform default charset, which is UTF-8 on Android.
            String str = new String(data);
            empty();
            logMarker("", "");
            // Takes element 1 of the split; an array too short throws
            // ArrayIndexOutOfBoundsException, which the catch turns into returning the input.
            part = str.split("")[1];
        } catch (Exception e) {
            empty();
            return input;
        }
        Executors.defaultThreadFactory();
        empty();
        logMarker("\\'", "\\'");
        empty();
        Executors.defaultThreadFactory();
        // Turns each escaped quote back into a plain quote before two further replace passes
        // produce the returned string.
        String unescaped = part.replace("\\'", "'");
        Parcel.obtain();
        empty();
        logMarker("", "");
        empty();
        logMarker("\n", "\n");
        String withLines = unescaped.replace("", "\n");
        Locale.getDefault();
        empty();
        logMarker("", "");
        empty();
        SystemClock.elapsedRealtime();
        String result = withLines.replace("", "");
        empty();
        return result;
    }

    /**
     * Has an empty body and ignores both arguments.
     */
    public static void logMarker(String a, String b) {
    }

    // 根据能否前进后退调整按钮透明度
    public final void updateNavButtons() {
        // Looks at currentView's type to pick the engine; ImageView.setAlpha(int) takes 0 to 255,
        // so 255 is fully opaque and 120 is about 47 percent, the dimmed look for an unavailable
        // direction.
        if (currentView instanceof BaseWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!x5WebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        }
        empty();
    }

    /**
     * 检查存储权限，Android 11 及以上需要所有文件访问权限
     */
    public final boolean checkStoragePermission() {
        // Cleared first so a branch that only shows a dialog returns false instead of a stale
        // earlier result.
        permissionGranted = false;
        int sdk = Build.VERSION.SDK_INT;
        // From API 30 the check is Environment.isExternalStorageManager, the all-files-access
        // state, not a runtime permission.
        if (sdk >= 30) {
            if (Environment.isExternalStorageManager()) {
                permissionGranted = true;
            } else {
                // 关闭旧的权限弹窗
                AppAlertDialog oldDialog = permissionDialog;
                if (oldDialog != null) {
                    oldDialog.close();
                    permissionDialog = null;
                }
                // 创建权限弹窗
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertDialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);
                // Positive button gets FileActionClickListener code 1 and negative code 0; what
                // each code does lives in that listener.
                FileActionClickListener grantListener = new FileActionClickListener(this, 1);
                params.positiveText = params.context.getText(R.string.ai);
                params.positiveListener = grantListener;
                builder.setNegativeButton(new FileActionClickListener(this, 0));
                AppAlertDialog dialog = builder.create();
                permissionDialog = dialog;
                dialog.show();
            }
        } else if (sdk <= 23) { // Android 6.0及以下，无须动态获取权限
            permissionGranted = true;
        } else {
            empty();
            logMarker("", "");
            // For API 24 to 29 a single runtime permission from StringDecoder.decodeField is
            // checked against PERMISSION_GRANTED.
            if (PermissionCompat.checkSelfPermission(this, StringDecoder.decodeField(decode(""))) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                // 关闭旧的权限弹窗
                AppAlertDialog oldDialog = permissionDialog;
                if (oldDialog != null) {
                    oldDialog.close();
                    permissionDialog = null;
                }
                // 创建权限弹窗
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertDialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);
                // This variant of the dialog has only a negative button, with listener code 2.
                builder.setNegativeButton(new FileActionClickListener(this, 2));
                AppAlertDialog dialog = builder.create();
                permissionDialog = dialog;
                dialog.show();
            }
        }
        // When a dialog was shown this returns false; whatever the user picks later is not
        // reflected here, so callers must check again.
        return permissionGranted;
    }

    /**
     * Does nothing unless x5WebView exists and reports an X5 extension; otherwise it sends a
     * Bundle of two booleans and the int 2 under decoded keys to invokeMiscMethod with a decoded
     * method name.
     */
    public final void injectX5Options() {
        com.tencent.smtt.sdk.WebView x5View = this.x5WebView;
        if (x5View != null && x5View.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            empty();
            logMarker("", "");
            data.putBoolean(StringDecoder.decodeField(decode("")), true);
            empty();
            logMarker("", "");
            data.putBoolean(StringDecoder.decodeField(decode("")), false);
            empty();
            data.putInt(StringDecoder.decodeField(decode("")), 2);
            IX5WebViewExtension ex = this.x5WebView.getX5WebViewExtension();
            empty();
            logMarker("", "");
            ex.invokeMiscMethod(StringDecoder.decodeField(decode("")), data);
        }
        empty();
    }

    /**
     * 退出应用
     */
    public final void handleBackExit() {
        // Without confirmExit a double press is needed, for example startTime 5000 and a press at
        // 10000 gives 5000 > 2000, so it shows a toast and sets startTime to 10000; a second press
        // at 11500 gives 1500, so the activity finishes and the process exits.
        if (!AppConfig.confirmExit) {
            if (System.currentTimeMillis() - startTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.b3), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else {
                finish();
                Thread.currentThread();
                // System.exit(0) ends the whole process right after finish, so nothing else in the
                // app keeps running.
                System.exit(0);
            }
            empty();
            return;
        }
        // 先弹框 点击确定再退出
        InfoDialog dialog = new InfoDialog(this);
        // Reads strings through the activity field, so this path needs onCreate to have run;
        // primary button uses FileActionClickListener code 5 and secondary code 4.
        dialog.title = activity.getString(R.string.b6);
        dialog.message = getString(R.string.an);
        String primaryText = activity.getString(R.string.ak);
        FileActionClickListener primaryListener = new FileActionClickListener(this, 5);
        dialog.primaryText = primaryText;
        dialog.primaryListener = primaryListener;
        String secondaryText = getString(R.string.az);
        FileActionClickListener secondaryListener = new FileActionClickListener(this, 4);
        dialog.secondaryText = secondaryText;
        dialog.secondaryListener = secondaryListener;
        dialog.show();
        empty();
    }

    public final void requestStartupPermissions() {
        // Umeng is initialized only when the configured key is non-empty, using device type 1 and
        // a null push secret; a null umengKey would throw here.
        String umKey = AppConfig.umengKey;
        empty();
        System.currentTimeMillis();
        if (!umKey.equals("")) {
            UMConfigure.init(this, 1, null);
        }
        // Only API 22 and above request permissions, and only when requestPermissions is enabled
        // in AppConfig.
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > 21) {
            String permissionConfig = AppConfig.permissionConfig;
            empty();
            Thread.yield();
            // permissionConfig must be exactly four comma-separated flags; for example
            // "true,false,false,true" selects the first and fourth groups, while any other count
            // requests nothing, and parseBoolean treats anything but case-insensitive "true" as
            // false.
            String[] data = permissionConfig.split(",");
            List<String> permissions = new ArrayList<>();
            boolean needRequest;
            if (data.length == 4) {
                boolean permission1 = Boolean.parseBoolean(data[0]);
                boolean permission2 = Boolean.parseBoolean(data[1]);
                boolean permission3 = Boolean.parseBoolean(data[2]);
                boolean permission4 = Boolean.parseBoolean(data[3]);
                if (permission1) {
                    empty();
                    logMarker("", "");
                    String firstPermission = StringDecoder.decodeField(decode(""));
                    int firstStatus = PermissionCompat.checkSelfPermission(this, firstPermission);
                    empty();
                    logMarker("", "");
                    String secondPermission = StringDecoder.decodeField(decode(""));
                    // A status of 0 is PERMISSION_GRANTED, so needRequest turns true if either
                    // permission of the first group is not granted.
                    needRequest = firstStatus != 0 || PermissionCompat.checkSelfPermission(this, secondPermission) != 0;
                    // Names go into the list even when already granted, so one request covers
                    // every selected permission and Android prompts only for those still missing.
                    permissions.add(firstPermission);
                    permissions.add(secondPermission);
                } else {
                    needRequest = false;
                }
                if (permission2) {
                    empty();
                    logMarker("", "");
                    String permission = StringDecoder.decodeField(decode(""));
                    // The short-circuit OR skips further checks once a request is needed, but the
                    // permission name is still added to the list.
                    needRequest = needRequest || PermissionCompat.checkSelfPermission(this, permission) != 0;
                    permissions.add(permission);
                }
                if (permission3) {
                    empty();
                    String permission = StringDecoder.decodeField(decode(""));
                    needRequest = needRequest || PermissionCompat.checkSelfPermission(this, permission) != 0;
                    permissions.add(permission);
                }
                if (permission4) {
                    empty();
                    logMarker("", "");
                    String firstPermission = StringDecoder.decodeField(decode(""));
                    empty();
                    Looper.getMainLooper();
                    String secondPermission = StringDecoder.decodeField(decode(""));
                    // Checks the second name before the first and adds them in that same order.
                    needRequest = needRequest
                        || PermissionCompat.checkSelfPermission(this, secondPermission) != 0
                        || PermissionCompat.checkSelfPermission(this, firstPermission) != 0;
                    permissions.add(secondPermission);
                    permissions.add(firstPermission);
                }
            } else {
                needRequest = false;
            }

            if (needRequest) {
                PermissionCompat.requestPermissions(this, permissions.toArray(new String[0]));
            }
        }
        empty();
    }

    public final void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.dn);
        // A maximum of 100 lets progress values be set directly as percentages.
        progressBar.setMax(100);
        try {
            // A failure loading the custom drawable is ignored and the bar keeps its default look.
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cm));
        } catch (Exception e) {
        }
        empty();
    }

    /**
     * 解析下载地址
     */
    public final boolean startDownload(Activity context, String url) {
        // With downloads turned off in AppConfig the user gets toast R.string.ax and the caller
        // gets false.
        if (!AppConfig.downloadEnabled) {
            AppUtils.showToast(context, context.getString(R.string.ax));
            return false;
        }
        empty();
        SystemClock.elapsedRealtime();
        // URLs with a decoded prefix never hit the network: a toast is shown, and if a second
        // prefix also matches, a wrapped URL containing the original twice is posted to
        // currentView as DispatchTask code 7; true is returned either way.
        if (url.startsWith(StringDecoder.decodeField(decode("")))) {
            AppUtils.showToast(this, context.getString(R.string.bb));
            empty();
            Locale.getDefault();
            if (url.startsWith(StringDecoder.decodeField(decode("")))) {
                empty();
                logMarker("", "");
                StringBuilder builder = new StringBuilder(StringDecoder.decodeField(decode(""))).append(url);
                empty();
                logMarker("", "");
                builder.append(StringDecoder.decodeField(decode(""))).append(url);
                empty();
                Collections.emptyList();
                String newUrl = builder.append(StringDecoder.decodeField(decode(""))).toString();
                empty();
                logMarker("", "");
                newUrl = StringDecoder.decodeField(decode("")) + newUrl;
                // currentView must be non-null here or post throws.
                currentView.post(new DispatchTask(this, 7, newUrl));
            }
            return true;
        }
        try {
            // Makes a blocking GET on the calling thread; any exception, including a failed
            // connection, is printed and returns false without starting the download.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            empty();
            Executors.defaultThreadFactory();
            connection.setRequestMethod("GET");
            // 获取响应头字段
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            empty();
            logMarker("", "");
            List<String> headerValues = headerFields.get(StringDecoder.decodeField(decode("")));
            // A response without the required header is taken as not downloadable and returns
            // false.
            if (headerValues == null) {
                connection.disconnect();
                return false;
            }
            String headerText = headerValues.toString();
            empty();
            // The header list is matched as one string, so a marker in any of its values rejects
            // the URL.
            if (headerText.contains(StringDecoder.decodeField(decode("")))) {
                connection.disconnect();
                return false;
            }
            empty();
            List<String> extraHeaderValues = headerFields.get(StringDecoder.decodeField(decode("")));
            if (extraHeaderValues != null) {
                // The second header's values are saved through AppUtils.putSetting with the URL as
                // key, for later use by other code.
                AppUtils.putSetting(url, extraHeaderValues.toString());
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 这里需要主线程处理
        JsResultListener task = new JsResultListener(this, context, url, 3);
        if (MainApplication.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            MainApplication.mainHandler.post(task);
        }
        return true;
    }

    public final void loadHomeUrl() {
        String homeUrl = this.currentUrl = AppConfig.homeUrl;
        empty();
        Looper.getMainLooper();
        // 多个地址时随机选一个
        if (homeUrl.contains(",")) {
            // For example "a,b,c" becomes three entries and nextInt(3) picks index 0 to 2; parts
            // are not trimmed, so spaces after commas stay in the URL.
            String[] urls = this.currentUrl.split(",");
            this.currentUrl = urls[new Random().nextInt(urls.length)];
        }
        StringBuilder builder = new StringBuilder().append(this.currentUrl);
        String selectedUrl = this.currentUrl;
        empty();
        System.currentTimeMillis();
        String separator = "?";
        if (selectedUrl.contains("?")) {
            empty();
            VelocityTracker.obtain();
            separator = "&";
        }
        builder.append(separator);
        empty();
        logMarker("", "");
        builder.append(StringDecoder.decodeField(decode("")));
        int fileFlag = FileOps.flag;
        ContentResolver contentResolver = getContentResolver();
        empty();
        logMarker("", "");
        // The identifier is a Settings.Secure value under a decoded key, plus the package name and
        // Build.SERIAL, joined into one string.
        String androidId = Settings.Secure.getString(contentResolver, StringDecoder.decodeField(decode("")))
                + getPackageName() + Build.SERIAL;
        try {
            empty();
            Collections.emptySet();
            // If the digest algorithm is not available, NoSuchAlgorithmException is caught and the
            // unhashed joined string is appended instead.
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] bytes = androidId.getBytes();
            Looper.getMainLooper();
            byte[] digest = messageDigest.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            // Each byte becomes two lowercase hex digits, for example 0x0A gives "a", padded to
            // "0a"; the first 10 characters, that is 5 bytes, are kept.
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xFF);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            androidId = hexString.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.currentUrl = builder.append(androidId).toString();
        // Shows the loading layout, loads pageUrl when the launch intent gave one and the built
        // URL otherwise, then hides contentLayout.
        this.loadingLayout.setVisibility(View.VISIBLE);
        URL startUrl = pageUrl;
        loadUrl(startUrl == null ? this.currentUrl : startUrl.toString());
        contentLayout.setVisibility(View.GONE);
        empty();
    }

    /**
     * Sends the URL to whichever engine currentView selects and focuses the view so it receives
     * key input; a null currentView returns early and any exception from loading is dropped.
     */
    public final void loadUrl(String url) {
        try {
            ViewGroup view = this.currentView;
            if (view == null) {
                empty();
                return;
            }
            if (view instanceof BaseWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            this.currentView.requestFocus();
        } catch (Exception e) {
        }
        empty();
    }

    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (currentView instanceof BaseWebView) {
            // On X5 pages only request code 10000 with a pending multi-file callback is handled;
            // any other case returns without touching a callback.
            if (requestCode != 10000 || filePathsCallback == null) {
                empty();
                return;
            }
            Uri[] results = null;
            // A cancelled or empty result leaves results null, which is what the callback
            // receives.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData, for example three images give a three-element
                // array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                // When the intent also has a data string, that single Uri replaces the ClipData
                // array because it is assigned last.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // The callback is nulled after delivery because WebView expects one answer per chooser
            // and will not open another while one is pending.
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        } else if (requestCode == 10000 && systemFilePathsCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            systemFilePathsCallback.onReceiveValue(results);
            systemFilePathsCallback = null;
        }
        empty();
    }

    public final void applyInputUrl(String url) {
        // The input box always shows the URL; then four decoded markers are tried in order, and
        // the first one found loads its own decoded URL, while no match loads nothing.
        urlInput.setText(url);
        empty();
        logMarker("", "");
        if (!url.contains(StringDecoder.decodeField(decode("")))) {
            empty();
            Runtime.getRuntime();
            if (!url.contains(StringDecoder.decodeField(decode("")))) {
                empty();
                logMarker("", "");
                if (!url.contains(StringDecoder.decodeField(decode("")))) {
                    empty();
                    logMarker("", "");
                    if (url.contains(StringDecoder.decodeField(decode("")))) {
                        empty();
                        logMarker("", "");
                        loadUrl(StringDecoder.decodeField(decode("")));
                    }
                } else {
                    empty();
                    logMarker("", "");
                    loadUrl(StringDecoder.decodeField(decode("")));
                }
            } else {
                empty();
                logMarker("", "");
                loadUrl(StringDecoder.decodeField(decode("")));
            }
        } else {
            empty();
            logMarker("", "");
            loadUrl(StringDecoder.decodeField(decode("")));
        }
        empty();
    }

    /**
     * EventBus delivers this on the main thread, and both type checks run separately on the same
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(ViewTaskState event) {
        int type = event.type;
        if (type == 33221) {
            // Type 33221 carries the URL to load in event.obj; anything other than a String there
            // throws ClassCastException.
            loadUrl((String) event.obj);
        }
        if (event.type == 332341) {
            // Type 332341 starts a CountdownTimer of 1500 ms with 500 ms ticks in mode 1.
            new CountdownTimer(this, 1500L, 500L, 1).start();
        }
        empty();
    }

    public final void showFileChooserDialog() {
        // AppConfig.prepare runs before the dialog is built; the three options are R.string.ag, at
        // and ae, and the chosen one goes to FileActionClickListener code 3.
        AppConfig.prepare(this);
        String[] options = {getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        FileActionClickListener listener = new FileActionClickListener(this, 3);
        AlertDialogParams params = builder.params;
        params.items = options;
        params.itemsListener = listener;
        // Dismissing without choosing is handled by CancelHandler instead of an item listener.
        params.cancelListener = new CancelHandler(this);
        builder.create().show();
        empty();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        empty();
        Looper.getMainLooper();
        // Logs the request code, result code and intent under tag "==" before any handling.
        StringBuilder builder = new StringBuilder(StringDecoder.decodeField(decode(""))).append(requestCode);
        empty();
        logMarker("", "");
        builder.append(StringDecoder.decodeField(decode(""))).append(resultCode);
        empty();
        logMarker("", "");
        String logText = builder.append(StringDecoder.decodeField(decode(""))).append(data).toString();
        empty();
        logMarker("==", "==");
        Log.e("==", logText);
        if (resultCode == RESULT_OK) {
            // 处理拍照
            if (currentView instanceof BaseWebView) {
                // Only request code 11, the camera capture, is handled here; the X5 multi-file
                // callback is preferred and the single-file one is used only when no multi-file
                // callback is pending.
                if (requestCode != 0 && requestCode == 11) {
                    ValueCallback callbacks = this.filePathsCallback;
                    if (callbacks != null) {
                        callbacks.onReceiveValue(new Uri[]{cameraUri});
                        this.filePathsCallback = null;
                    } else {
                        ValueCallback callback = this.filePathCallback;
                        if (callback != null) {
                            callback.onReceiveValue(cameraUri);
                            this.filePathCallback = null;
                        }
                    }
                }
            } else if (requestCode != 0 && requestCode == 11) {
                // The system WebView has only a multi-file callback, so the camera Uri goes in a
                // one-element array.
                android.webkit.ValueCallback callbacks = this.systemFilePathsCallback;
                if (callbacks != null) {
                    callbacks.onReceiveValue(new Uri[]{cameraUri});
                    this.systemFilePathsCallback = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel every pending callback gets null and is cleared, so the request code 10000
            // block below finds nothing pending and returns.
            cancelFileChooser();
        }
        // 处理图片选择
        if (requestCode == 10000) {
            if (currentView instanceof BaseWebView) {
                // With no pending X5 callback there is nothing to deliver.
                if (this.filePathCallback == null && this.filePathsCallback == null) {
                    empty();
                    return;
                }
                // For example a single picked file on an X5 page with RESULT_OK gives
                // data.getData(), which goes to filePathCallback; any other result delivers null.
                Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (this.filePathsCallback == null) {
                    ValueCallback callback = this.filePathCallback;
                    if (callback != null) {
                        callback.onReceiveValue(result);
                        this.filePathCallback = null;
                    }
                } else {
                    // Multi-file X5 results go through handleFileChooserResult, which reads
                    // ClipData as well as the data string.
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            } else {
                // System WebView results are handled only when its callback is still pending and
                // always go through handleFileChooserResult.
                if (this.systemFilePathsCallback == null) {
                    empty();
                    return;
                }
                if (data != null && resultCode == RESULT_OK) {
                    data.getData();
                }
                if (this.systemFilePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
        empty();
    }

    @Override
    public final void onBackPressed() {
        ViewGroup view = this.currentView;
        // A back press first walks back through the active engine's history and falls through to
        // the exit logic only when there is nothing to go back to.
        if (view instanceof BaseWebView) {
            if (view != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                handleBackExit();
            }
        } else if (view != null && systemWebView.canGoBack()) {
            systemWebView.goBack();
        } else {
            handleBackExit();
        }
        empty();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        empty();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // In fullscreen mode the window may draw past screen limits, and from API 28 CutoutHelper
        // adjusts the layout params for display cutouts before they are set back.
        if (AppConfig.fullscreen) {
            int sdk = Build.VERSION.SDK_INT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (sdk >= Build.VERSION_CODES.P) {
                CutoutHelper.apply(lp);
            }
            getWindow().setAttributes(lp);
        }
        empty();
        logMarker("", "");
        // 设置状态栏的颜色
        if (!"".equals(AppConfig.statusBarColor)) {
            // Color.parseColor needs a format such as "#RRGGBB" and throws
            // IllegalArgumentException for a malformed value.
            BaseListener.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        empty();
        ViewConfiguration.getLongPressTimeout();
        // 配置界面显示方向
        if (!"".equals(AppConfig.orientation)) {
            empty();
            logMarker("", "");
            // A value equal to the decoded marker gives portrait; any other non-empty value gives
            // landscape.
            setRequestedOrientation(decode("").equals(AppConfig.orientation)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // When the launching intent brought an existing task to front, this new instance finishes
        // at once and skips all setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            empty();
            return;
        }
        Hashtable pairs = PairStore.values;
        empty();
        logMarker("", "");
        // Reads a PairStore value under a decoded key, defaulting to a decoded value when the key
        // is missing.
        String key = StringDecoder.decodeField(decode(""));
        String value;
        if (pairs.containsKey(key)) {
            value = (String) pairs.get(key);
        } else {
            empty();
            logMarker("", "");
            value = decode("");
        }
        empty();
        logMarker("", "");
        // urlCheck is true when the stored value matches a decoded marker or when the intro is
        // turned off; it decides the startup permission request and later the intro and splash
        // flow.
        boolean urlCheck = value.equals(decode(""));
        if (!AppConfig.introEnabled) {
            urlCheck = true;
        }
        if (urlCheck) {
            // 请求基本权限
            requestStartupPermissions();
        }
        // The layout must be set before any findViewById below.
        setContentView(R.layout.aa);
        // 初始化复制按钮
        View popupView = getLayoutInflater().inflate(R.layout.ae, null);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置外部可点击
        popupWindow.setOutsideTouchable(true);
        // 为弹窗的布局界面的控件设置监听器
        popupView.findViewById(R.id.e5).setOnClickListener(new ActionClickListener(this, 3));
        // Popup buttons use ActionClickListener codes 3 and 6.
        popupView.findViewById(R.id.e6).setOnClickListener(new ActionClickListener(this, 6));

        // EventBus throws when a subscriber registers twice, so registration is skipped if already
        // done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // An intent with no data throws NullPointerException and a non-URL value throws
                // MalformedURLException; both are caught and leave pageUrl null.
                String dataUrl = intent.getData().toString();
                pageUrl = new URL(dataUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        try {
            // Turns on hardware acceleration for the window when the SDK string parses to 11 or
            // higher; parse errors are ignored.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        contentLayout = (ViewGroup) findViewById(R.id.d9);
        loadingLayout = (LinearLayout) findViewById(R.id.d8);

        if (!AppConfig.allowScreenshot) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        backButton = (ImageButton) findViewById(R.id.cv);
        forwardButton = (ImageButton) findViewById(R.id.cy);
        refreshButton = (ImageButton) findViewById(R.id.cx);
        homeButton = (ImageButton) findViewById(R.id.cz);
        urlInput = (EditText) findViewById(R.id.dy);
        goButton = (ImageButton) findViewById(R.id.d0);
        logoView = (ImageView) findViewById(R.id.cs);

        View titleBar = findViewById(R.id.e2);
        titleBar.setVisibility(AppConfig.showTitleBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.cu).setVisibility(AppConfig.showToolbar ? View.VISIBLE : View.GONE);
        // 设置按钮动作
        backButton.setOnClickListener(new ActionClickListener(this, 4));
        forwardButton.setOnClickListener(new ActionClickListener(this, 5));
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        goButton.setOnClickListener(new ActionClickListener(this, 7));
        urlInput.setOnFocusChangeListener(new InputFocusListener(this, 1));
        urlInput.addTextChangedListener(new InputTextWatcher(this, 1));
        homeButton.setOnClickListener(new ActionClickListener(this, 8));
        refreshButton.setOnClickListener(new ActionClickListener(this, 9));
        logoView.setOnClickListener(new ActionClickListener(this, 10));
        // Starts TimerHandler's work with message 1 after 10 ms, once the views above are bound.
        timerHandler.sendEmptyMessageDelayed(1, 10L);
        if (AppConfig.noticeEnabled) {
            String noticeMessage = AppConfig.noticeMessage;
            String noticeLink = AppConfig.noticeLink;
            boolean cancelable = AppConfig.noticeCancelable;
            // The dialog is first built non-cancelable and switched to cancelable only when
            // noticeCancelable is set, so the back key dismisses it only in that case.
            Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.b6))
                .setMessage(noticeMessage)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ai), new NoticeCancelListener(cancelable))
                .setPositiveButton(getString(R.string.ak), new NoticeConfirmListener(this, noticeLink))
                .create();
            // 判断是否允许使用返回键取消对话框
            if (cancelable) {
                dialog.setCancelable(true);
            }
            dialog.show();
        }
        // On API 22 and above a decoded pair of permissions is requested when the first is
        // missing, but the StartupTask thread starts whether or not it is granted.
        if (AppConfig.startupTaskEnabled) {
            String taskArg = AppConfig.startupTaskArg;
            boolean taskOption = AppConfig.startupTaskOption;
            if (Build.VERSION.SDK_INT > 21) {
                empty();
                logMarker("", "");
                String permission = StringDecoder.decodeField(decode(""));
                if (PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    empty();
                    logMarker("", "");
                    PermissionCompat.requestPermissions(this, new String[]{StringDecoder.decodeField(decode("")), permission});
                }
            }
            StartupTask task = new StartupTask(this, taskArg, taskOption);
            new Thread(task).start();
        }
        // The label lets an expired date break out of the block and skip the second license check
        // below.
        expiryCheck:
        if (AppConfig.expiryCheckEnabled) {
            String licenseHost = AppConfig.licenseHost;
            String licenseKey = AppConfig.licenseKey;
            int fileFlag = FileOps.flag;
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            empty();
            SystemClock.elapsedRealtime();
            String expiryKey = StringDecoder.decodeField(decode(""));
            empty();
            logMarker("", "");
            // A stored expiry date is parsed with Date(String); a date at or before now shows a
            // non-cancelable dialog whose only button goes to GeoPermissionHandler, otherwise a
            // long toast shows the expiry date in a decoded format.
            if (!settings.getString(expiryKey, "").equals("")) {
                String storedDate = getPreferences(MODE_PRIVATE).getString(expiryKey, "");
                if (new Date(storedDate).compareTo(new Date()) <= 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    empty();
                    Collections.emptyList();
                    alertDialog.setMessage(StringDecoder.decodeField(decode("")));
                    empty();
                    logMarker("", "");
                    alertDialog.setTitle(StringDecoder.decodeField(decode("")));
                    alertDialog.setCancelable(false);
                    GeoPermissionHandler listener = new GeoPermissionHandler(this, licenseHost, licenseKey);
                    empty();
                    logMarker("", "");
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, StringDecoder.decodeField(decode("")), listener);
                    alertDialog.show();
                    break expiryCheck;
                }
                empty();
                logMarker("", "");
                StringBuilder builder = new StringBuilder(StringDecoder.decodeField(decode("")));
                empty();
                logMarker("", "");
                DateFormat format = new SimpleDateFormat(StringDecoder.decodeField(decode("")));
                String storedAgain = getPreferences(MODE_PRIVATE).getString(expiryKey, "");
                builder.append(format.format(new Date(storedAgain)));
                empty();
                logMarker("", "");
                Toast.makeText(this, builder.append(StringDecoder.decodeField(decode(""))).toString(), Toast.LENGTH_LONG).show();
            }
            SharedPreferences settings1 = getPreferences(MODE_PRIVATE);
            empty();
            logMarker("", "");
            String storedValue = settings1.getString(StringDecoder.decodeField(decode("")), "");
            empty();
            logMarker("", "");
            // When the stored value matches a decoded marker, the license dialog appears only if
            // another stored value differs from AppConfig.deviceCode; any other stored value
            // always shows it.
            if (storedValue.equals(decode(""))) {
                SharedPreferences settings2 = getPreferences(MODE_PRIVATE);
                empty();
                logMarker("", "");
                if (!settings2.getString(StringDecoder.decodeField(decode("")), "").equals(AppConfig.deviceCode(this))) {
                    AppConfig.showLicenseDialog(this, licenseHost, licenseKey);
                }
            } else {
                AppConfig.showLicenseDialog(this, licenseHost, licenseKey);
            }
        }
        // The intro content is visible only when introEnabled is set.
        contentLayout.setVisibility(AppConfig.introEnabled ? View.VISIBLE : View.GONE);

        new EditText(this).setOnTouchListener(new InputTouchListener(1, this));
        // The bottom prompt text, three buttons and bar are bound here for use by other code.
        promptText = (TextView) findViewById(R.id.dj);
        leftButton = (Button) findViewById(R.id.dh);
        centerButton = (Button) findViewById(R.id.dk);
        rightButton = (Button) findViewById(R.id.di);
        bottomBar = findViewById(R.id.d7);
        if (!AppConfig.allowScreenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Without the intro, setup ends here and the intro views, listeners and countdown below
        // are never set up.
        if (!AppConfig.introEnabled) {
            empty();
            return;
        }
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.ds);
        ImageView splashImage = (ImageView) findViewById(R.id.dd);
        webView = (WebView) findViewById(R.id.eb);
        webContainer = (FrameLayout) findViewById(R.id.dc);
        TextView firstLabel = (TextView) findViewById(R.id.e4);
        TextView secondLabel = (TextView) findViewById(R.id.e3);
        errorContainer = (FrameLayout) findViewById(R.id.db);
        TextView countdownText = (TextView) findViewById(R.id.d3);
        statusText = countdownText;
        // When urlCheck is false and a splash is configured, the web container is shown and the
        // countdown hidden; otherwise the container is hidden and a mismatched stored splash value
        // restarts this activity.
        if (!urlCheck && AppConfig.showSplash) {
            if (countdownText != null) {
                countdownText.setVisibility(View.GONE);
            }
            View container = webContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            View container = webContainer;
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            if (AppConfig.showSplash) {
                Hashtable splashPairs = PairStore.values;
                empty();
                logMarker("", "");
                String splashKey = StringDecoder.decodeField(decode(""));
                String splashValue;
                if (splashPairs.containsKey(splashKey)) {
                    splashValue = (String) splashPairs.get(splashKey);
                } else {
                    empty();
                    logMarker("", "");
                    splashValue = decode("");
                }
                empty();
                logMarker("", "");
                if (!splashValue.equals(decode(""))) {
                    startActivity(new Intent(this, MainActivity.class));
                    // finish only schedules closing, so the rest of onCreate still runs for this
                    // instance.
                    finish();
                }
            }
        }

        // Intro labels use ActionClickListener codes 11 and 12, further controls codes 13, 14 and
        // 0, and two views get VisibilityClickListener with urlCheck in modes 0 and 1.
        findViewById(R.id.e4).setOnClickListener(new ActionClickListener(this, 11));
        findViewById(R.id.e3).setOnClickListener(new ActionClickListener(this, 12));
        findViewById(R.id.dd).setOnClickListener(new VisibilityClickListener(this, urlCheck, 0));
        findViewById(R.id.d3).setOnClickListener(new VisibilityClickListener(this, urlCheck, 1));
        findViewById(R.id.df).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.dg).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.cw).setOnClickListener(new ActionClickListener(this, 0));
        statusText.setVisibility(View.GONE);
        // The countdown of 3000 ms with 1000 ms ticks starts when there is no splash or urlCheck
        // is true, and its text shows only if showCountdown is set.
        if (!AppConfig.showSplash || urlCheck) {
            statusText.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            new CountdownTimer(this, 3000L, 1000L, 0).start();
        }
        empty();
    }

    @Override
    public final void onDestroy() {
        // 移除所有未执行的 Handler 消息
        Handler handler = timerHandler;
        if (handler != null) {
            // Passing null removes every pending message and callback, so no timer work runs
            // against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        // The engine currentView selects is destroyed before super.onDestroy.
        ViewGroup view = this.currentView;
        if (view != null) {
            if (view instanceof BaseWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
        empty();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while MainApplication reports video fullscreen; the flag is
        // cleared, the configured orientation restored and fullscreen set back to the AppConfig
        // value.
        if (keyCode == KeyEvent.KEYCODE_BACK && MainApplication.videoFullscreen) {
            MainApplication.videoFullscreen = false;
            String orientation = AppConfig.orientation;
            empty();
            logMarker("", "");
            if (!"".equals(orientation)) {
                String orientationValue = AppConfig.orientation;
                empty();
                ViewConfiguration.getLongPressTimeout();
                setRequestedOrientation(decode("").equals(orientationValue)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            applyFullscreen(AppConfig.fullscreen);
            // With backNavigates set, the same press also goes back in history and refreshes the
            // button alpha on SDK 16 and above, returning true to consume the key.
            if (AppConfig.backNavigates) {
                ViewGroup view = this.currentView;
                if (view instanceof BaseWebView) {
                    if (view != null && x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                            updateNavButtons();
                        }
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (view != null && systemWebView.canGoBack()) {
                    systemWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Loads the new intent's URL only when a page view exists and the intent has data.
        if (intent != null && currentView != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
        empty();
    }

    @Override
    public final void onPause() {
        super.onPause();
        empty();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限申请结果
        if (requestCode == 1) {
            // Only the first grant result is checked, for example {0, -1} gives true; an empty
            // array, as from an interrupted request, gives false.
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        empty();
    }

    @Override
    public final void onResume() {
        super.onResume();
        empty();
    }

    /**
     * Hands null to each pending callback of the active engine and clears it, so the web page sees
     * the chooser as cancelled and can open another.
     */
    public final void cancelFileChooser() {
        if (currentView instanceof BaseWebView) {
            ValueCallback callbacks = this.filePathsCallback;
            if (callbacks != null) {
                callbacks.onReceiveValue(null);
                this.filePathsCallback = null;
            }
            ValueCallback callback = this.filePathCallback;
            if (callback != null) {
                callback.onReceiveValue(null);
                this.filePathCallback = null;
            }
        } else {
            android.webkit.ValueCallback callbacks = this.systemFilePathsCallback;
            if (callbacks != null) {
                callbacks.onReceiveValue(null);
                this.systemFilePathsCallback = null;
            }
        }
        empty();
    }

    public final void applyFullscreen(boolean fullscreen) {
        // Title bar and toolbar are toggled only when AppConfig shows them, while the progress bar
        // is always toggled.
        if (AppConfig.showTitleBar) {
            findViewById(R.id.e2).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        if (AppConfig.showToolbar) {
            findViewById(R.id.cu).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.dn).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        int fullscreenFlag = fullscreen
            ? WindowManager.LayoutParams.FLAG_FULLSCREEN
            : 0;
        // Setting the flags with FLAG_FULLSCREEN as the mask changes only that bit, so passing 0
        // clears fullscreen and leaves other window flags alone.
        activity.getWindow().setFlags(
            fullscreenFlag,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        empty();
    }
}
