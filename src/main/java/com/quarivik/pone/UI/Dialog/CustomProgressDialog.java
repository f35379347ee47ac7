package com.quarivik.pone.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarivik.pone.R;

/**
 * Progress dialog on the same layout and style as ProgressDialog, kept by its caller and shown
 * and hidden again as work starts and ends.
 */
public class CustomProgressDialog extends Dialog
{
    private CustomProgressDialog(Context context)
    {
        super(context, R.style.progressDialogTheme);
    }

    /**
     * Creates the dialog with the message and shows it at once.
     */
    public static CustomProgressDialog show(Context context, boolean cancelable, String message)
    {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        TextView txt_msg = (TextView) dlgView.findViewById(R.id.progress_text);
        txt_msg.setText(message);
        dialog.setContentView(dlgView);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
