package com.quarivik.pone.UI.Activity;

import com.quarivik.pone.R;

/**
 * Help screen showing the service hotline text, with a back button.
 */
public class HotlineActivity extends HelpTextActivity {
    public HotlineActivity() {
        super(R.string.help_hotline_title, R.string.help_hotline_text);
    }
}
