/*
 * Holds what AlertDialogBuilder.create copies into a dialog; only context is set at construction,
 * and the other fields stay null until a caller assigns them.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

// What an AlertDialogBuilder puts in its dialog.
public final class AlertDialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * List rows; the row's position is passed as which to itemsListener.
     */
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertDialogParams(Context context) {
        this.context = context;
    }
}
