/*
 * Handles WebView chrome callbacks for a BrowserView holder: fullscreen video views, load
 * progress, file choosing, JavaScript alert and confirm dialogs, page titles and permission
 * requests. Fullscreen state lives in holder.customView and holder.customViewCallback, which
 * onShowCustomView fills and onHideCustomView clears, and in flags on AppConfig and
 * MainApplication. Several methods cast holder.context to Activity or MainActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.InfoDialog;
import app.core.MainActivity;
import app.core.MainApplication;
import app.webview2.ViewTaskState;
import dispatch.DispatchTask;
import config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import drkr.v2dx.R;

public final class WebViewChromeClient extends WebChromeClient {
   public final BrowserView holder;
   /**
    * Uses the same scheme as DownloadTask.decodeText, with its own separator: Base64, split, keep
    * the second piece, and return the input unchanged on any failure.
    */
   public static String decodeText(String b64) {
        String result = b64; // fallback — never lose the original string
        try {
            byte[] decoded1 = Base64.decode(b64, Base64.DEFAULT);
            result = new String(decoded1);
            String[] parts1 = result.split("ǜ\uE7C8č");
            result = parts1[1];
        } catch (Exception e) {
            return b64;
        }
        //replace special characters (escaped chars that form metacharacters)
        result = result.replace("\\\'", "\'");
        result = result.replace("\\n","\n");
        result = result.replace("\\r","");
        return result;
    }
    public WebViewChromeClient(BrowserView browserView) {
      this.holder = browserView;
   }

   public void onPermissionRequest(PermissionRequest request) {
      ((Activity)this.holder.context).runOnUiThread(new DispatchTask(this, 10, request));
   }

   public void onShowCustomView(View view, CustomViewCallback callback) {
      // A refused view leaves the window as it is (no landscape turn, no fullscreen),
      // since no hide call restores it.
      if (!AppConfig.customViewDisabled) {
         EventBus.getDefault().post(new ViewTaskState(332341));
      }
      // Both flags are set to true even when the view is refused.
      MainApplication.enabled = true;
      MainApplication.videoFullscreen = true;
      if (!AppConfig.customViewDisabled && this.holder.context instanceof MainActivity) {
         ((MainActivity)this.holder.context).applyFullscreen(true);
      }

      if (AppConfig.customViewDisabled) {
         callback.onCustomViewHidden();
      } else {
         this.holder.webView.setVisibility(View.GONE);
         // If a view is already on screen, the new one is reported hidden at once and not added.
         // The return also skips the popup step below.
         if (this.holder.customView != null) {
            callback.onCustomViewHidden();
            super.onShowCustomView(view, callback);
            return;
         }

         // A View can have only one parent and addView throws if it already has one, so the view
         // is detached first.
         if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         // The view covers the whole decor view.
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         this.holder.customView = view;
         ((ViewGroup)((Activity)this.holder.context).getWindow().getDecorView()).addView(this.holder.customView, layoutParams);
         // Keeps the callback for onHideCustomView, which calls it after removing the view.
         this.holder.customViewCallback = callback;
      }

      // Runs whether the view was refused or added. It needs a MainActivity whose popupWindow is
      // set, and it starts a PopupDismisser right after showing the popup.
      if (AppConfig.showPopup) {
         PopupWindow windowPopup = ((MainActivity) this.holder.context).popupWindow;
         windowPopup.showAsDropDown(((MainActivity) this.holder.context).findViewById(R.id.dm));
         new PopupDismisser(windowPopup).start();
      }

      super.onShowCustomView(view, callback);
   }

   public void onProgressChanged(WebView view, int newProgress) {
      // When holder.progress is already 95 or more and the page reports at least 40, the bar is
      // animated with animateProgress(current, 100, 100). For example, newProgress 45 hides the
      // progress bar but keeps the WebView hidden until a report of 60 or more.
      if (this.holder.progress >= 95 && newProgress >= 40) {
         this.holder.animateProgress(this.holder.progress, 100, 100);
      }

      if (newProgress >= 40 && this.holder.progressBar.getVisibility() == View.VISIBLE) {
         this.holder.progressBar.setVisibility(View.GONE);
      }

      if (newProgress >= 60 && this.holder.webView.getVisibility() != View.VISIBLE) {
         this.holder.webView.setVisibility(View.VISIBLE);
      }

      super.onProgressChanged(view, newProgress);
   }

   public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
      ((MainActivity)this.holder.context).systemFilePathsCallback = filePathCallback;
      ((MainActivity)this.holder.context).showFileChooserDialog();
      return true;
   }

   public void onHideCustomView() {
      // Nothing is added while custom views are disabled, and a null customView means nothing is
      // showing, so both cases return before the window is touched.
      if (AppConfig.customViewDisabled) {
         return;
      }

      if (this.holder.customView == null) {
         return;
      }

      Activity activity = (Activity)this.holder.context;
      int orientation;
      // Landscape is chosen only when the setting matches the decoded value.
      if (AppConfig.orientation.equals(decodeText("ZsO6xI/HnO6fiMSNZmFsc2XHnO6fiMSNYcWrxI8="))) {
         orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      } else {
         orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }

      activity.setRequestedOrientation(orientation);
      this.holder.customView.setVisibility(View.GONE);
      ((ViewGroup)((Activity)this.holder.context).getWindow().getDecorView()).removeView(this.holder.customView);
      // The field is cleared before the callback runs, so a later onShowCustomView does not find
      // the old view.
      this.holder.customView = null;
      this.holder.customViewCallback.onCustomViewHidden();
      this.holder.webView.setVisibility(View.VISIBLE);
      if (this.holder.context instanceof MainActivity) {
         ((MainActivity)this.holder.context).applyFullscreen(AppConfig.fullscreen);
      }
   }

   public View getVideoLoadingProgressView() {
      // Inflated once from R.layout.ag and reused on every later call.
      if (this.holder.videoLoadingView == null) {
         this.holder.videoLoadingView = LayoutInflater.from(this.holder.context).inflate(R.layout.ag, null);
      }

      return this.holder.videoLoadingView;
   }

   public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // If building or showing the dialog throws, result.cancel() answers the page so its alert
      // call does not wait. Returning true in both cases tells WebView not to show its own dialog.
      try {
         InfoDialog dialog = new InfoDialog(this.holder.context);
         Context context = this.holder.context;
         dialog.title = context.getString(R.string.au);
         dialog.htmlText = message;
         dialog.secondaryText = context.getString(R.string.ak);
         dialog.secondaryListener = new DialogResultListener(result, 1);
         dialog.primaryText = context.getString(R.string.ai);
         dialog.primaryListener = new DialogResultListener(result, 0);
         dialog.show();
      } catch (Exception e) {
         result.cancel();
      }

      return true;
   }

   public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      // Built like the alert dialog but with its own title and listener codes 3 and 2; result is
      // answered only through those listeners.
      InfoDialog dialog = new InfoDialog(this.holder.context);
      Context context = this.holder.context;
      dialog.title = context.getString(R.string.av);
      dialog.htmlText = message;
      dialog.secondaryText = context.getString(R.string.ak);
      dialog.secondaryListener = new DialogResultListener(result, 3);
      dialog.primaryText = context.getString(R.string.ai);
      dialog.primaryListener = new DialogResultListener(result, 2);
      dialog.show();
      return true;
   }

   public void onReceivedIcon(WebView view, Bitmap icon) {
      super.onReceivedIcon(view, icon);
   }

   public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      MainActivity activity = this.holder.host;
      // The host activity may be null, and then the title is dropped.
      if (activity != null) {
         activity.applyInputUrl(title);
      }
   }

   public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      super.onReceivedTouchIconUrl(view, url, precomposed);
   }

   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
      // Defers to the base class, which opens no new window.
      return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
   }
}
