/*
 * Shows the bundled third-party license HTML in a WebView with both scrollbars enabled, then sets
 * the screen title.
 */
package com.pelsavio.drtube.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.pelsavio.drtube.R;
import com.pelsavio.drtube.Utils;

import java.util.Locale;

public class ThirdPartyLicenseActivity extends OtgBaseActivity {

    /**
     * The android_asset URL loads the page from the APK's assets folder, so it needs no network.
     */
    private final String LICENSE_FILE_PATH = "file:///android_asset/3plinfo.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_party_license);
        WebView webView = (WebView) findViewById(R.id.wv_license);
        // getLocales exists only from API 24, so older devices keep their current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            // contains is used instead of equals; for example, a first language of "zh" matches
            // Chinese, and any other language falls back to English.
            if (language.contains(Locale.CHINESE.getLanguage())) {
                Utils.setLocale(this, Locale.CHINESE);
            } else {
                Utils.setLocale(this, Locale.ENGLISH);
            }
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.loadUrl(LICENSE_FILE_PATH);
        updateTitleBar(getString(R.string.third_party_license_title));
    }
}
