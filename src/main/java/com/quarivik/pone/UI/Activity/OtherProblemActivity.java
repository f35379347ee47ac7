package com.quarivik.pone.UI.Activity;

import com.quarivik.pone.R;

/**
 * Help screen showing the other problems text, with a back button.
 */
public class OtherProblemActivity extends HelpTextActivity {
    public OtherProblemActivity() {
        super(R.string.help_other_title, R.string.help_other_text);
    }
}
