/*
 * Handles dialog buttons for MainActivity by mode. Modes 0 to 2 deal with storage permission, mode
 * 3 offers camera or file picker for a page's file input, and modes 4 and 5 answer the exit
 * question. Camera and picker results return with request codes 11 and 10000, which MainActivity's
 * result handling must match.
 */
package app.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

import app.core.MainActivity;
import compat.PermissionCompat;
import config.AppConfig;

// Buttons of the storage, file chooser and exit dialogs.
public final class FileActionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public FileActionClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity a = activity;
        switch (mode) {
            case 0: // storage dialog: close
                // Dismisses the dialog, then drops the reference MainActivity keeps to it.
                a.permissionDialog.close();
                a.permissionDialog = null;
                break;
            case 1: // storage dialog: all-files access screen
                // Opens the system screen for all-files access; "package:" plus the package name
                // selects this app on it.
                a.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + a.getPackageName())));
                break;
            case 2: // storage dialog: ask for the permission
                PermissionCompat.requestPermissions(a, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            case 3: // file chooser: camera, gallery or cancel
                // which is the row in the chooser list: 0 is the camera, 1 is files, and anything
                // else cancels, so the page's chooser still gets an answer.
                if (which == 0) {
                    // The timestamp keeps each photo name unique. cameraUri is kept on the
                    // activity because a capture with EXTRA_OUTPUT need not return the address in
                    // its result.
                    File photo = new File(AppConfig.captureDir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    a.cameraUri = Uri.fromFile(photo);
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, a.cameraUri);
                    a.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    pick.setType("*/*");
                    a.startActivityForResult(Intent.createChooser(pick, null), 10000);
                } else {
                    a.cancelFileChooser();
                }
                break;
            case 4: // exit dialog: stay
                dialog.dismiss();
                break;
            case 5: // exit dialog: leave
                a.finish();
                // System.exit ends the whole process after finish, so nothing keeps running in the
                // background.
                System.exit(0);
                break;
        }
    }
}
