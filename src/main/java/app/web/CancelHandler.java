package app.web;

import android.content.DialogInterface;

import app.core.MainActivity;

// A cancelled file chooser hands the page no file.
public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public CancelHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelFileChooser();
    }
}
