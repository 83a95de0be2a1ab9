/*
 * A plain AlertDialog whose close method only dismisses it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class AppAlertDialog extends AlertDialog {
    public AppAlertDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
