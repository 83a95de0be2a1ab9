/*
 * Dismisses the dialog on any button, and only in mode 1 opens the saved file in another app. The
 * DispatchTask must carry the File as target and a Context as argument.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.webview2.AppUtils;
import dispatch.DispatchTask;

// Buttons of the "file saved" dialog: 1 opens the file, 0 closes the dialog.
public final class ClickListenerTask implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int mode;

    public ClickListenerTask(DispatchTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode != 1) {
            return;
        }
        // Mode 0 returns before these casts, so it never needs a File or a Context.
        File file = (File) task.target;
        Context context = (Context) task.argument;
        Uri uri = Uri.fromFile(file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app to open the file, startActivity throws ActivityNotFoundException, a
            // RuntimeException, and the user sees a toast instead of a crash.
            context.startActivity(intent);
        } catch (RuntimeException e) {
            AppUtils.showToast(context, String.valueOf(e.getMessage()));
        }
    }
}
