/*
 * A Builder collects the title, message, layout options and button texts with their listeners, and
 * create inflates dialog_custom_alert and fills it. The dialog's constructor is private, so a
 * Builder is the only way to get one. Each button's click calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and does nothing else, so a button without a listener leaves
 * the dialog open.
 */
package com.quarivik.pone.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarivik.pone.R;

/**
 * Alert with a title, an optional message and up to two buttons. The buttons only call their
 * listeners with the dialog; the listeners dismiss it themselves.
 */
public class CustomAlertDialog extends Dialog
{
    private CustomAlertDialog(Context context)
    {
        super(context);
    }

    public static class Builder
    {
        private Context context;
        private String title;
        private String message;
        /**
         * False by default, so the message stays hidden unless setMsgView(true) is called, even
         * when a message was set.
         */
        private boolean msgView;
        private boolean msgLeftGravity;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Whether the message view shows at all.
         */
        public Builder setMsgView(boolean msgView)
        {
            this.msgView = msgView;
            return this;
        }

        /**
         * Left-aligns the message instead of centring it.
         */
        public Builder setMsgLeftGravity(boolean msgLeftGravity)
        {
            this.msgLeftGravity = msgLeftGravity;
            return this;
        }

        public Builder setTitle(int title)
        {
            // The string is looked up at once, so an unknown id throws here rather than in create;
            // setMessage(int) works the same way.
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message)
        {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * A null text hides the button.
         */
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener)
        {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A null text hides the button.
         */
        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener)
        {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CustomAlertDialog create()
        {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // A window feature has to be requested before content is set, which is why this comes
            // before setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the root's own layout attributes are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);

            ((TextView) layout.findViewById(R.id.tv_alert_title)).setText(title);

            TextView tv_msg = (TextView) layout.findViewById(R.id.tv_alert_msg);
            // When hidden, the view is GONE, so it takes no space between the title and the
            // buttons.
            if (msgView)
            {
                tv_msg.setText(message);
                // Left alignment still centres the text vertically.
                tv_msg.setGravity(msgLeftGravity ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
            else
            {
                tv_msg.setVisibility(View.GONE);
            }

            setButton(dialog, (Button) layout.findViewById(R.id.btn_alert_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_alert_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final CustomAlertDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which)
        {
            // A null text hides the button and attaches no listener, so a listener given with a
            // null text has no effect.
            if (text == null)
            {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // which is the constant fixed for this button, so one listener can serve
                        // both buttons and tell them apart.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
