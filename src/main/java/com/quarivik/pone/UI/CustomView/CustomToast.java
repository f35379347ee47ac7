package com.quarivik.pone.UI.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.pone.R;

public class CustomToast {

    private static TextView tv_toast_msg;

    /**
     * Inflates a fresh custom_toast view on every call; the static tv_toast_msg only keeps the
     * text view of the most recent toast.
     */
    public static void show(Context context,String msg,int duration){
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        tv_toast_msg = (TextView) view.findViewById(R.id.tv_toast_msg);
        tv_toast_msg.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

}
