/*
 * Builds and immediately shows an alert dialog with a title, an optional custom view, a positive
 * button and an optional negative button.
 */
package com.quarivik.pone.UI.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class BaseDialog extends AlertDialog.Builder{

    private Context mContext;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void createDialogText(String title, View view, String positiveButtonText,
                             DialogInterface.OnClickListener onPositiveButtonClickListener,
                                 String negativeButtonText, DialogInterface.OnClickListener onNegativeButtonClickListener) {
        // A separate builder made from the saved context is used, so anything set on this
        // BaseDialog instance itself does not reach the shown dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        if (view != null) {
            builder.setView(view);
        }
        builder.setPositiveButton(positiveButtonText, onPositiveButtonClickListener);
        // The negative button appears only when its text is non-null; its listener may still be
        // null.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
        }
        builder.show();
    }
}
