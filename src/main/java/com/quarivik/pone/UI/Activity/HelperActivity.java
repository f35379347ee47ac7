package com.quarivik.pone.UI.Activity;

import com.quarivik.pone.R;

/**
 * Help screen showing the user manual text, with a back button.
 */
public class HelperActivity extends HelpTextActivity {
    public HelperActivity() {
        super(R.string.help_manual_title, R.string.help_manual_text);
    }
}
