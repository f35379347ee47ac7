// Stand-in for the chat SDK's customer-service conversation screen: a plain replacement of the
// sign-in and chat service so the app runs without it; it shows the title and the service id it
// was given and does not exchange messages.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomerServiceActivity extends Activity
{
    public static final String EXTRA_TITLE = "io.rong.imkit.extra.TITLE";
    public static final String EXTRA_SERVICE_ID = "io.rong.imkit.extra.SERVICE_ID";
    public static final String EXTRA_NICK_NAME = "io.rong.imkit.extra.NICK_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
        String nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        layout.addView(titleView);

        TextView serviceView = new TextView(this);
        serviceView.setText("Customer service: " + serviceId);
        layout.addView(serviceView);

        if (nickName != null && !nickName.isEmpty())
        {
            TextView nickView = new TextView(this);
            nickView.setText("Nick name: " + nickName);
            layout.addView(nickView);
        }

        setContentView(layout);
        setTitle(title);
    }
}
