package com.quarivik.pone.UI.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivik.pone.R;

public class CustomToast {

    /**
     * Inflates a fresh custom_toast view on every call; nothing keeps it once the toast is gone.
     */
    public static void show(Context context,String msg,int duration){
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView tv_toast_msg = (TextView) view.findViewById(R.id.tv_toast_msg);
        tv_toast_msg.setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

}
