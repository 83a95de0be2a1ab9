/*
 * Builds an AppAlertDialog from an AlertDialogParams: callers fill the params fields, then create
 * copies them into the dialog. Message, buttons and the item list are added only when their fields
 * are non-null. Title and cancel listener are always set, so a null there means no title and no
 * cancel callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import drkr.v2dx.R;

public final class AlertDialogBuilder {
    public final AlertDialogParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertDialogParams(context);
    }

    /**
     * Only the listener is taken here; the button's label always comes from a string resource in
     * create.
     */
    public AlertDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        params.negativeListener = listener;
        return this;
    }

    public AppAlertDialog create() {
        final AppAlertDialog dialog = new AppAlertDialog(params.context);
        dialog.setTitle(params.title);
        if (params.message != null) {
            dialog.setMessage(params.message);
        }
        if (params.positiveText != null) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeListener != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, params.context.getText(R.string.az), params.negativeListener);
        }
        // Items are shown as a ListView inside the dialog. A tap first dismisses the dialog, then
        // calls itemsListener with the row position as which, so itemsListener must be set
        // whenever items is.
        if (params.items != null) {
            ListView list = new ListView(params.context);
            list.setAdapter(new ArrayAdapter<>(params.context, android.R.layout.simple_list_item_1, params.items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    params.itemsListener.onClick(dialog, position);
                }
            });
            dialog.setView(list);
        }
        dialog.setOnCancelListener(params.cancelListener);
        return dialog;
    }
}
