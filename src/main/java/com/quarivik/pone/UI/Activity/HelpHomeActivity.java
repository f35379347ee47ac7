/*
 * Shows a grid of help entries and opens a separate screen for the one tapped. onCreate finds the
 * grid and attaches the click listener in initView, then binds a HelpGridViewAdapter built from
 * the five icons. The listener maps grid positions 0 to 4 to five activities.
 */
package com.quarivik.pone.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quarivik.pone.R;
import com.quarivik.pone.UI.Adapter.HelpGridViewAdapter;
import com.quarivik.pone.base.BaseActivity;

public class HelpHomeActivity extends BaseActivity {


    private GridView gv_help;
    private HelpGridViewAdapter helpGridViewAdapter;
    /**
     * Handed to HelpGridViewAdapter as the grid's content; the listener below picks a screen by
     * grid position alone, not by icon.
     */
    private int icons[] = {
            R.mipmap.ic_help_manual,
            R.mipmap.ic_help_common_problem,
            R.mipmap.ic_help_hotline,
            R.mipmap.ic_help_wechat,
            R.mipmap.ic_help_other_problem
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_help_home );
        // initView must run first, since gv_help stays null until it is found there.
        initView();
        helpGridViewAdapter = new HelpGridViewAdapter( this, icons );
        gv_help.setAdapter( helpGridViewAdapter );

    }

    /**
     * On API 19 and up, sizes title_view to statusBarHeight, a field not declared here and so
     * inherited from BaseActivity.
     */
    private void infoView() {
        // android 4.4 版本
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            findViewById( R.id.title_view ).setVisibility( View.VISIBLE );
            findViewById( R.id.title_view ).getLayoutParams().height = statusBarHeight;
        }
    }

    private void initView() {
        gv_help = (GridView) findViewById( R.id.gv_help_list );
        gv_help.setOnItemClickListener( itemClickListener );
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each branch starts a new activity on top of this one; a position outside 0 to 4
            // starts nothing.
            if (position == 0) {
                Intent intent2manual = new Intent( HelpHomeActivity.this, HelperActivity.class );
                startActivity( intent2manual );
            } else if (position == 1) {
                Intent intent2promble = new Intent( HelpHomeActivity.this, CommonProblemActivity.class );
                startActivity( intent2promble );
            } else if (position == 2) {
                Intent intent2hotline = new Intent( HelpHomeActivity.this, HotlineActivity.class );
                startActivity( intent2hotline );
            } else if (position == 3) {
                Intent intent2wechat = new Intent( HelpHomeActivity.this, WechatActivity.class );
                startActivity( intent2wechat );
            } else if (position == 4) {
                Intent intent2other = new Intent( HelpHomeActivity.this, OtherProblemActivity.class );
                startActivity( intent2other );
            }
        }
    };
}
