/*
 * Packs a target object, an argument and an integer kind into one Runnable, so that many small
 * deferred actions can be posted to a handler or executor as a single type. The run method
 * switches on kind and casts target and argument to the types that case expects. A caller must
 * therefore pair each kind with matching objects, or a ClassCastException follows. The cases cover
 * tooltip dismissal and view-state handoff, lifecycle-callback wiring, reflective cache calls,
 * keyed listener delivery, posting a queued task to an event bus, loading or downloading URLs,
 * answering web permission requests, a file-saved dialog and, by default, a long toast. Tags,
 * keys, messages and permission names come from decodeBase64Text, passed through
 * StringDecoder.decodeField.
 */
package dispatch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import drkr.v2dx.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.MainActivity;
import app.core.StringDecoder;
import app.web.DownloadStartListener;
import app.webview.BrowserChromeClient;
import app.webview.WebViewChromeClient;
import app.webview2.ClientWrapper;
import actions.ClickListenerTask;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertDialogParams;
import ui.TaskDispatcher;
import tooltip.TooltipListener;
import tooltip.TooltipState;
import compat.LifecycleCallbacks;
import compat.PermissionCompat;
import compat.ReflectionCache;
import listeners.ListenerEntry;
import listeners.ListenerOwner;
import listeners.ListenerRegistry;
import app.webview2.AppUtils;
import org.greenrobot.eventbus.EventBus;
import bus.QueuedTask;

/**
 * Instances hold no mutable state; the three fields are set once in a constructor and only read in
 * run.
 */
public final class DispatchTask implements Runnable
{
  /**
   * Selects the branch in run: values 0 through 12 each have their own case, and any other value
   * falls to the toast branch.
   */
  public final int kind;
  public final Object target;
  public final Object argument;

  /**
   * This and the next constructor take the same three values in different parameter orders and set
   * the fields identically, so the order only decides which overload a caller matches.
   */
  public DispatchTask( Object target, int kind, Object argument )
  {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
    emptyString();
  }

  public DispatchTask( Object argument, Object target, int kind )
  {
    this.kind = kind;
    this.argument = argument;
    this.target = target;
    emptyString();
  }

  /**
   * Fixed to kind 6: run pulls the next QueuedTask from a new ClientWrapper built with 10 and
   * posts it to this bus.
   */
  public DispatchTask( EventBus bus )
  {
    this.kind = 6;
    target = bus;
    argument = new ClientWrapper( 10 );
    emptyString();
  }

  // No-op.
  public static void discard( String first, String second ) {}

  /**
   * Returns an empty string; every call site in this class ignores the result.
   */
  public static String emptyString()
  {
    return "";
  }
  
  @Override
  public final void run()
  {
    switch ( kind )
    {
    case 0: {
      // Kind 0: the tooltip's listener is told of the dismissal first, then the ViewTaskState in
      // argument is handed to the holder only if the anchor view is still attached.
      ViewHolderState holder = (ViewHolderState) target;
      TooltipState tooltip = holder.tooltip;
      if ( tooltip != null )
        {
          TooltipListener listener = tooltip.listener;
          if ( listener != null )
            listener.onDismiss( tooltip );
        }
        boolean dismissed = false;
        View decor = (View) holder.anchorView;
        // A null window token means the view is detached; then no state is started or stored, but
        // pending is still cleared below.
        if ( decor != null && decor.getWindowToken() != null )
        {
          ViewTaskState viewState = (ViewTaskState) argument;
          // An unfinished state is started only when it has a pending task, and one without a
          // pending task is neither started nor stored; a completed state is stored without being
          // started.
          if ( !viewState.isCompleted() )
          {
            if ( viewState.pendingTask != null ) {
              viewState.start( 0, 0, false, false );
              dismissed = true;
            }
          }
          else dismissed = true;

          if ( dismissed )
            holder.state = (ViewTaskState) argument;
        }
        // Cleared on every path through kind 0, whether or not a state was stored.
        holder.pending = null;
      emptyString();
      break;
    }
    case 1: {
      // Kind 1 stores target in the callbacks' value field; kind 2 below unregisters the callbacks
      // from the Application given as argument.
      LifecycleCallbacks callbacks = (LifecycleCallbacks) argument;
      callbacks.value = target;
      emptyString();
      break;
    }
    case 2: {
      Application app = (Application) argument;
      LifecycleCallbacks callbacks = (LifecycleCallbacks) target;
      Collections.emptySet();
      app.unregisterActivityLifecycleCallbacks( callbacks );
      emptyString();
      break;
    }
    case 3:
    {
        // Prefers the three-argument cached method, falls back to the two-argument one
        String tag;
        // Kind 3 invokes the cached method with argument as the receiver. Checked failures from
        // invoke, such as InvocationTargetException or IllegalAccessException, reach the Throwable
        // handler and are logged, not rethrown.
        try
        {
          Method pickCacheMethod;
          if ( ( pickCacheMethod =  ReflectionCache.primaryMethod) != null )
          {
            emptyString();
            ViewConfiguration.getLongPressTimeout();
            String extra = StringDecoder.decodeField( decodeBase64Text( "" ) );
            Collections.emptySet();
            pickCacheMethod.invoke( argument, new Object[] { target, false, extra } );
          }
          else
          {
            System.nanoTime();
            ReflectionCache.fallbackMethod.invoke( argument, target, false );
          }
        } catch( RuntimeException e )
        {
          // Only an exact RuntimeException, not a subclass, whose message starts with the decoded
          // prefix is rethrown; subclasses and other messages are swallowed without logging.
          if ( e.getClass() == RuntimeException.class && e.getMessage() != null )
          {
            emptyString();
            SystemClock.uptimeMillis();
            if ( e.getMessage().startsWith( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
              throw e;
          }
          
        } 
        catch( Throwable e )
        {
          emptyString();
          discard( "", "" );
          tag = StringDecoder.decodeField( decodeBase64Text( "" ) );
          emptyString();
          discard( "", "" );
          Log.e( tag, StringDecoder.decodeField( decodeBase64Text( "" ) ), e );
        }
      emptyString();
      break;
    }
    case 4: {
      // Kind 4: a null item throws IllegalArgumentException; otherwise the item goes to the queue
      // stored under the decoded key, and nothing happens if there is no queue.
      ClientWrapper dispatcher = (ClientWrapper) target;
      androidx.fragment.app.DeliveredItem item = (androidx.fragment.app.DeliveredItem) argument;
      if ( item != null ) {
        emptyString();
        discard( "", "" );
        String key = StringDecoder.decodeField( decodeBase64Text( "" ) );
        LinkedList deliverQueue = dispatcher.listenersByKey.get( key );
        // Looks the queue up again under the interned key's lock before giving up
        if ( deliverQueue == null )
        {
          // Interning makes equal keys share one monitor, so this second read waits for any code
          // holding the lock on key.intern().
          synchronized ( key.intern() )
          {
            deliverQueue = dispatcher.listenersByKey.get( key );
          }
        }
        if ( deliverQueue != null )
          ClientWrapper.deliver( deliverQueue, item );
        emptyString();
        break;
      }
      emptyString();
      discard( "", "" );
      String error = StringDecoder.decodeField( decodeBase64Text( "" ) );
      throw new IllegalArgumentException( error );
    }
    case 5: {
      // Kind 5 removes the listener from its owner, then drops its id from the registry's entries,
      // boxing the id so remove matches it as an Integer object.
      ListenerRegistry reg = (ListenerRegistry) target;
      ListenerOwner owner = (ListenerOwner)reg.owner.target;
      ListenerEntry listener = (ListenerEntry) argument;
      owner.remove( listener );
      reg.entries.remove( Integer.valueOf( listener.id ) );
      emptyString();
      break;
    }
    case 6: {
      ClientWrapper wrapper = (ClientWrapper) argument;
      QueuedTask task;
      // Kind 6: an empty wrapper, where next returns null, is an error here rather than a silent
      // no-op.
      if ( ( task = wrapper.next() ) == null)
      {
          emptyString();
          discard( "", "" );
          String error = StringDecoder.decodeField( decodeBase64Text( "" ) );
          throw new IllegalStateException( error );
      }
      EventBus bus = (EventBus) target;
      bus.post( task );
      emptyString();
      break;
    }
    case 7: {
      // Kind 7 passes the URL string straight to the activity's loadUrl.
      MainActivity activity = (MainActivity) target;
      String url = (String) argument;
      activity.loadUrl( url );
      emptyString();
      break;
    }
    case 8: {
      TaskDispatcher dispatcher = (TaskDispatcher) target;
      String url = (String) argument;
      // Kinds 8 and 9 try the activity's download handler first. When it returns false, an
      // OpenInBrowserTask that wraps this task, with code 10 for kind 8 and 11 for kind 9, is
      // posted to the UI handler.
      MainActivity activity = dispatcher.owner;
      boolean handled = activity.startDownload( activity.activity, url );
      if( !handled )
           activity.uiHandler.post( new androidx.activity.OpenInBrowserTask( 10, this ) );
      emptyString();
      break;
    }
    case 9: {
      DownloadStartListener listener = (DownloadStartListener) target;
      String url = (String) argument;
      MainActivity activity = listener.owner;
      boolean handled = activity.startDownload( activity.activity, url );
      if ( !handled )
        activity.uiHandler.post( new androidx.activity.OpenInBrowserTask( 11, this ) );
      emptyString();
      break;
    }
    case 10:
    {
      // Kind 10 scans each requested resource against decoded names. Each match overwrites
      // permitRequest, so the last matching check on the last matching resource decides it; an
      // empty resource array leaves it empty and skips the permission check.
      WebViewChromeClient client = (WebViewChromeClient) this.target;
      PermissionRequest request = (PermissionRequest) this.argument;
      String[] resources = request.getResources();
      int  len = resources.length;
      emptyString();
      TimeUnit.values();
      String permitRequest = "";
      for ( int i = 0; i < len; i++ )
      {
        String resource = resources[ i ];
        emptyString();
        discard( "", "" );
        if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
        {
          emptyString();
          Parcel.obtain();
          if ( resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
          {
            emptyString();
            discard( "", "" );
            permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
          }
        }
        else
        {
          emptyString();
          discard( "", "" );
          permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
        }
        emptyString();
        Calendar.getInstance();
        if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
        {
          emptyString();
          if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
            continue;
        }
        emptyString();
        discard( "", "" );
        permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
      }
      // One Android permission is checked. Below API 23 flag stays true because permissions are
      // granted at install, and a null context is also treated as granted.
      if( !"".equals( permitRequest ) ) 
      {
        Context context = client.holder.context;
        String[] permissions = new String[] {permitRequest};
        boolean flag = true;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 23) {

                for(String permission : permissions) {
                    if (PermissionCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    flag = true;
                } else {
                    // The request casts context to Activity, so on API 23 and later with a missing
                    // permission the holder's context must be an Activity.
                    PermissionCompat.requestPermissions((Activity) context, permissions);
                    flag = false;
                }
            }
        } else {
            flag = true;
        }
        
        // A missing permission only shows a toast; it does not stop the grant that follows.
        if( !flag )
        {
          emptyString();
          discard( "", "" );
          String errorMessage = StringDecoder.decodeField( decodeBase64Text( "" ) );
          AppUtils.showToast( context, errorMessage );
        }
      }
      // All requested resources are granted, whatever the runtime permission outcome was.
      request.grant( request.getResources() );
      emptyString();
      break;
    }
    case 11:
    {
      // Kind 11 follows the same steps as kind 10, for the other web engine's PermissionRequest
      // type, and takes its context from client.browser instead of client.holder.
      BrowserChromeClient client = (BrowserChromeClient) this.target;
      com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.argument;
      String[] resources = request.getResources();
      int  len = resources.length;
      emptyString();
      discard( "", "" );
      String permitRequest = "";
      for ( int i = 0; i < len; i++ )
      {
        String resource = resources[ i ];
        emptyString();
        if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
        {
          emptyString();
          Runtime.getRuntime();
          if ( resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
          {
            emptyString();
            Collections.emptyList();
            permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
          }
        }
        else
        {
          emptyString();
          Collections.emptyList();
          permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
        }
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
        {
          emptyString();
          discard( "", "" );
          if ( !resource.contains( StringDecoder.decodeField( decodeBase64Text( "" ) ) ) )
            continue;
        }
        emptyString();
        Thread.yield();
        permitRequest = StringDecoder.decodeField( decodeBase64Text( "" ) );
      }
      if( !"".equals( permitRequest ) ) 
      { 
        Context context = client.browser.context;
        String[] permissions = new String[] {permitRequest};
        boolean flag = true;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 23) {

                for(String permission : permissions) {
                    if (PermissionCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    flag = true;
                } else {
                    PermissionCompat.requestPermissions((Activity) context, permissions);
                    flag = false;
                }
            }
        } else {
            flag = true;
        }
        
        if( !flag )
        {
          emptyString();
          discard( "", "" );
          String errorMessage = StringDecoder.decodeField( decodeBase64Text( "" ) );
          AppUtils.showToast( context, errorMessage );
        }
      }
      request.grant( request.getResources() );
      emptyString();
      break;
    }
    case 12: {
        // Kind 12 broadcasts the file's Uri with a decoded action, then shows a dialog naming the
        // file; both buttons are ClickListenerTask instances over this task, with code 1 for
        // positive and 0 for negative.
        final Context context = (Context) argument;
        final File file = (File) target;
        final Uri uri = Uri.fromFile( file );
        emptyString();
        Collections.emptyList();
        Intent intent = new Intent( StringDecoder.decodeField( decodeBase64Text( "" ) ), uri );
        context.sendBroadcast( intent );

        AlertDialogBuilder builder = new AlertDialogBuilder( context );
        AlertDialogParams params = builder.params;
        params.title = params.context.getText( R.string.b6 );
        // The File is formatted through its toString, which gives its path.
        String msg = String.format( context.getString( R.string.ap ), file );
        
        params.message = msg;
        
        ClickListenerTask positiveListener = new ClickListenerTask( this, 1 );
        params.positiveText = params.context.getText( R.string.ai );
        params.positiveListener = positiveListener;
        builder.setNegativeButton(new ClickListenerTask(this, 0));
        Dialog dialog = builder.create();
        // Back presses and outside touches will not dismiss it; only a button closes it.
        dialog.setCancelable( false );
        dialog.show();
        emptyString();
        break;
    }
    default: {
      // Any kind outside 0 to 12 expects target to be the message String and argument a Context.
      String msg = (String) target;
      Context context = (Context) argument;
      Toast.makeText( context, msg, Toast.LENGTH_LONG ).show();
      emptyString();
      break;
      }
    }
  }

  /*
   * Decodes a Base64 payload and keeps its second segment;
   * returns the input unchanged when decoding fails.
   */
  public static String decodeBase64Text( String encoded ) {
    try {
        // Any failure, such as invalid Base64 or decoded text with too few parts to read index 1,
        // is caught, and the input is returned unchanged.
        byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
        Parcel.obtain();
        // Bytes are read with the platform default charset, which is UTF-8 on Android.
        String original = new String(decodedBytes);
        emptyString();
        Thread.currentThread();
        String[] parts = original.split("");
        Collections.emptySet();
        String filtered = parts[1];
        SystemClock.uptimeMillis();
        emptyString();
        Locale.getDefault();
        emptyString();
        discard("'", "'");
        // Turns escaped single quotes back into plain ones.
        filtered = filtered.replace("\\'", "'");
        emptyString();
        discard("", "");
        emptyString();
        filtered = filtered.replace("", "\n");
        Collections.emptyList();
        emptyString();
        discard("", "");
        emptyString();
        filtered = filtered.replace("", "");
        System.nanoTime();
        emptyString();
        return filtered;
    } catch ( Exception e ) {
        emptyString();
        return encoded;
    }
    }
}
