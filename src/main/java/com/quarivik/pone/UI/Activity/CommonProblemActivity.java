package com.quarivik.pone.UI.Activity;

import com.quarivik.pone.R;

/**
 * Help screen showing the common problems text, with a back button.
 */
public class CommonProblemActivity extends HelpTextActivity {
    public CommonProblemActivity() {
        super(R.string.help_common_title, R.string.help_common_text);
    }
}
