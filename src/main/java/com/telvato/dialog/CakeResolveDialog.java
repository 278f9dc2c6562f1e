/*
 * Alert dialog that shows the given message and a single positive button. A tap on that button
 * calls the OnOkListener passed to the constructor, the dialog's only way of reporting back.
 */
package com.telvato.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CakeResolveDialog extends AlertDialog {
    public CakeResolveDialog(Context context, String message, final OnOkListener listener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOkClick();
            }
        });
    }

    public interface OnOkListener {
        void onOkClick();
    }
}
