package com.quarivik.pone.UI.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarivik.pone.R;

//使用DialogFragment来显示进度条
public class ProgressDialog extends DialogFragment {

    /**
     * The message goes into the arguments Bundle so it is still there when the fragment is
     * recreated.
     */
    public static ProgressDialog getInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setArguments(args);
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
        Bundle args = this.getArguments();
        if (args != null) {
            TextView txt_msg = (TextView) dlgView.findViewById(R.id.progress_text);
            // A missing "msg" key shows an empty text.
            txt_msg.setText(this.getArguments().getString("msg", ""));
        }
        Dialog dlg = new Dialog(getActivity(), R.style.progressDialogTheme);
        dlg.setContentView(dlgView);
        // Shown before being returned to the fragment.
        dlg.show();
        // Back and outside touches do not close it; the caller must dismiss the fragment. The
        // fragment's own flag is cleared too, as it is applied to the dialog after this returns.
        setCancelable(false);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

}
