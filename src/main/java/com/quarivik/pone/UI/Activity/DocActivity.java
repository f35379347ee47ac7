/*
 * Shows the document menu screen, locked to portrait, with three rows that open list screens for
 * normal videos, emergency videos and pictures. init gives all three rows one shared click
 * listener, which picks the screen to start from the clicked view's id.
 */
package com.quarivik.pone.UI.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarivik.pone.R;
import com.quarivik.pone.base.BaseActivity;

/**
 * 文件消息界面
 */
public class DocActivity extends BaseActivity {
    private RelativeLayout rl_video;
    private RelativeLayout rl_emergency_video;
    private RelativeLayout rl_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        init();
        // Called after setContentView, so this screen stays in portrait whatever the device
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void init() {
        // These ids must exist in activity_document; otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        rl_emergency_video = (RelativeLayout) findViewById(R.id.rl_emergency_video);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        rl_video.setOnClickListener(onClickListener);
        rl_emergency_video.setOnClickListener(onClickListener);
        rl_photo.setOnClickListener(onClickListener);
    }


    /**
     * Field initializers run at construction, before onCreate, so this listener already exists
     * when init attaches it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_video: //视频列表
                    Intent intent_n = new Intent(DocActivity.this, NormalVideoActivity.class);
                    startActivity(intent_n);
                    break;
                case R.id.rl_emergency_video: //紧急视频列表
                    Intent intent_e = new Intent(DocActivity.this, EmergencyVedioActivity.class);
                    startActivity(intent_e);
                    break;
                case R.id.rl_photo: //图片列表
                    Intent intent_pic = new Intent(DocActivity.this, PictureActivity.class);
                    startActivity(intent_pic);
                    break;
                // Clicks from any other view id do nothing.
                default:
                    break;
            }
        }
    };

}
