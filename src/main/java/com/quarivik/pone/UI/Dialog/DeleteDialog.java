/*
 * Shows a delete-choice dialog from the dialog_delete layout and turns taps on its four option
 * views into integer codes for a single OnDeleteItemClickListener: 0 for online, 1 for local, 2
 * for local and online, 3 for cancel. The dialog does not dismiss itself; the listener decides
 * what each code does.
 */
package com.quarivik.pone.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quarivik.pone.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialog extends Dialog {

    private View viewCancel;
    private List<String> deleteItemString;
    private ListView lVideleteItem;
    private View viewDeleteLocalVideo, viewDeleteOnlineVideo, viewDeleteLocalOnlineVideo;
    private Context m_context;
    private OnDeleteItemClickListener onDeleteItemClickListener;

    /**
     * Calls the listener without a null check, so setOnDeleteItemClickListener must run before the
     * user can tap an option; a view with any other id does nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_online_video:
                    onDeleteItemClickListener.onDeleteItemClick(0);
                    break;
                case R.id.delete_local_video:
                    onDeleteItemClickListener.onDeleteItemClick(1);
                    break;
                case R.id.delete_local_online_video:
                    onDeleteItemClickListener.onDeleteItemClick(2);
                    break;
                case R.id.delete_cancel:
                    onDeleteItemClickListener.onDeleteItemClick(3);
                    break;
                default:
                    break;
            }
        }
    };

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        m_context = context;
        // The onClickListener field is assigned before the constructor body reaches init, so it is
        // not null when init attaches it to the views.
        init();
    }

    public DeleteDialog(Context context) {
        super(context);
        m_context = context;
        init();
    }

    protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        m_context = context;
        init();
    }

    /**
     * Replaces the stored list reference; the items are not copied.
     */
    public void setData(List<String> items) {
        deleteItemString = items;
    }

    /**
     * Inflates dialog_delete with no parent and makes it the content view, so the layout must
     * contain all four ids, or findViewById returns null and setOnClickListener throws.
     */
    private void init() {
        deleteItemString = new ArrayList<String>();
        View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_delete, null);
        viewDeleteLocalVideo = view.findViewById(R.id.delete_local_video);
        viewDeleteOnlineVideo = view.findViewById(R.id.delete_online_video);
        viewDeleteLocalOnlineVideo = view.findViewById(R.id.delete_local_online_video);
        viewDeleteLocalVideo.setOnClickListener(onClickListener);
        viewDeleteOnlineVideo.setOnClickListener(onClickListener);
        viewDeleteLocalOnlineVideo.setOnClickListener(onClickListener);
        viewCancel = view.findViewById(R.id.delete_cancel);
        viewCancel.setOnClickListener(onClickListener);
        setContentView(view);
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }

    /**
     * Receives the option code; DeleteOnlineVideoDialog's own listener type uses the same values
     * for online delete and cancel.
     */
    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(int position);
    }
}
