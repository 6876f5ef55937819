package com.pelsavio.drtube.activity;

import android.os.Bundle;

import com.pelsavio.drtube.R;

/**
 * Copyright info page
 */
public class CopyrightInfoActivity extends OtgBaseActivity {

    /**
     * Static page: content comes from the layout, title and back key from the base activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright_info);

        updateTitleBar(getString(R.string.copy_right_info));
        showBackKey(true);
    }
}
