/*
 * Shows a page with a back button and a button that opens another installed app, whose package
 * name comes from the intent_app_package string resource. When no launch intent exists for that
 * package, a short custom toast is shown and nothing is started.
 */
package com.quarivik.pone.UI.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarivik.pone.R;
import com.quarivik.pone.UI.CustomView.CustomToast;
import com.quarivik.pone.base.BaseActivity;

public class WechatActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_go_attention;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        setStatusBar();
        initView();
    }

    private void initView() {
        iv_back = ((ImageView)findViewById(R.id.iv_back));
        iv_back.setOnClickListener(this);
        iv_go_attention = ((ImageView)findViewById(R.id.iv_go_attention));
        iv_go_attention.setOnClickListener(this);
    }

    /**
     * From API 19 the status bar is made translucent, and the title_view spacer is sized to
     * statusBarHeight so the content sits below the bar.
     */
    private void setStatusBar(){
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
            case R.id.iv_go_attention:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launchable activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.intent_app_package)); //参数为需要跳转的第三方应用的包名
                if(intent==null){
                    CustomToast.show(this,getString(R.string.no_this_app),Toast.LENGTH_SHORT);
                }else{
                    startActivity(intent);
                }
                break;
        }
    }
}
