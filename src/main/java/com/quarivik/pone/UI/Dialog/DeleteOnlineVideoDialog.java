/*
 * Shows a reduced delete dialog from the dialog_delete_online layout with only an online-delete
 * option and a cancel option. Taps reach an OnDeleteItemClickListener as codes 0 and 3, the same
 * values DeleteDialog uses for those choices, so codes 1 and 2 are never sent. Like DeleteDialog,
 * it leaves dismissing to the listener.
 */
package com.quarivik.pone.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.quarivik.pone.R;

public class DeleteOnlineVideoDialog extends Dialog {

    private View viewCancel;
    private View viewDeleteOnlineVideo;
    private Context m_context;
    private OnDeleteItemClickListener onDeleteItemClickListener;

    /**
     * The listener is called without a null check, so it must be set before the user can tap an
     * option.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_online_video:
                    onDeleteItemClickListener.onDeleteItemClick(0);
                    break;
                case R.id.delete_cancel:
                    onDeleteItemClickListener.onDeleteItemClick(3);
                    break;
                default:
                    break;
            }
        }
    };

    public DeleteOnlineVideoDialog(Context context, int theme) {
        super(context, theme);
        m_context = context;
        init();
    }

    public DeleteOnlineVideoDialog(Context context) {
        super(context);
        m_context = context;
        init();
    }

    protected DeleteOnlineVideoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        m_context = context;
        init();
    }


    /**
     * Runs from every constructor after the field initializer has created onClickListener; both
     * ids must exist in dialog_delete_online.
     */
    private void init() {
        View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_delete_online, null);
        viewDeleteOnlineVideo = view.findViewById(R.id.delete_online_video);
        viewDeleteOnlineVideo.setOnClickListener(onClickListener);
        viewCancel = view.findViewById(R.id.delete_cancel);
        viewCancel.setOnClickListener(onClickListener);
        setContentView(view);
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }

    /**
     * This is a separate interface from DeleteDialog's, so one object must implement each type to
     * handle both dialogs.
     */
    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(int position);
    }
}
