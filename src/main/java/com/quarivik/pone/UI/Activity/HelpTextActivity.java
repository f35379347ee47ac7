/*
 * Shared help screen; each subclass passes a title and a text string resource through the
 * constructor. onCreate sets the layout first, then the status-bar spacing, then fills the views,
 * because both later steps look up views in that layout. The back icon and the back key both just
 * finish the activity.
 */
package com.quarivik.pone.UI.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivik.pone.R;
import com.quarivik.pone.base.BaseActivity;

/**
 * A help screen in WechatActivity's pattern: a title bar with a back button, then the title and
 * text from the given string resources.
 */
public abstract class HelpTextActivity extends BaseActivity implements View.OnClickListener {
    private final int titleId, textId;
    private ImageView iv_back;

    protected HelpTextActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_text);
        setStatusBar();
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_help_title)).setText(titleId);
        ((TextView)findViewById(R.id.tv_help_text)).setText(textId);
        iv_back = ((ImageView)findViewById(R.id.iv_back));
        iv_back.setOnClickListener(this);
    }

    private void setStatusBar(){
        // From API 19 the window draws under a translucent status bar, so title_view is shown at
        // statusBarHeight to keep the title bar below it. On older versions title_view stays as
        // the layout defines it.
        if (Build.VERSION.SDK_INT >= 19){
            findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            findViewById(R.id.title_view).getLayoutParams().height = statusBarHeight;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
