/*
 * A two-step version of the guide page. Step two uses the pairing text in place of the unlock
 * text; step one and the title are the same.
 */
package com.pelsavio.drtube.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.drtube.R;

public class LookingForActivity2 extends OtgBaseActivity {
    private TextView tvS1;
    private TextView tvS2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looking_for2);
        tvS1 = (TextView) findViewById(R.id.tvS1);
        tvS1.setText(String.format(getString(R.string.looking_for_s1), getString(R.string.app_name_parent)));

        tvS2 = (TextView) findViewById(R.id.tvS2);
        // Uses pairing_looking_for_s2 rather than looking_for_s2, the one difference from the
        // three-step guide.
        tvS2.setText(String.format(getString(R.string.pairing_looking_for_s2), getString(R.string.app_name_parent)));

        updateTitleBar(getString(R.string.looking_for_title));
    }
}
