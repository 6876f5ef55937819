package com.pelsavio.drtube.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.LangMapping;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.cobranding.CoBrandingManager;

public class AboutPageActivity extends OtgBaseActivity {
    /**
     * Each text-view field is assigned and used only inside onCreate, so it holds nothing between
     * lifecycle calls.
     */
    private TextView tv_product_name;
    private TextView tv_product_version;
    private TextView tvCopyright;
    private TextView tv_copyright_info;
    private TextView tv_gdpr_link;
    private TextView tv_open_ssl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);

        ImageView ico_tm_logo = findViewById(R.id.ico_tm_logo);
        // The logo is looked up by file name in the co-branding manager and applied as the view
        // background, not as its image source.
        Drawable coLogo = CoBrandingManager.getInstance(getApplicationContext()).getDrawable("ico_tm_logo.png");
        ico_tm_logo.setBackgroundDrawable(coLogo);

        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_name.setText(getString(R.string.app_name));

        tv_product_version = findViewById(R.id.tv_product_version);
        // The fixed build number is appended straight after the localized prefix, so any separator
        // has to be part of the product_version resource.
        tv_product_version.setText(getString(R.string.product_version) + "1.0.1047");

        tvCopyright = (TextView) findViewById(R.id.tvCopyright);
        tvCopyright.setText(
            String.format(getString(R.string.copyright_text), getString(R.string.copyright_text_year)));

        // Add links
        TextView eula_link = (TextView) findViewById(R.id.tv_open_eula);
        TextView privacy_link = (TextView) findViewById(R.id.tv_open_privacy);
        // LinkMovementMethod makes link spans in the text respond to taps, and the click listeners
        // set below handle taps anywhere on each view.
        eula_link.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_link.setMovementMethod(LinkMovementMethod.getInstance());

        LangMapping.getMapLang(getResources().getConfiguration().locale.toString());
        // Both URLs are read once and captured as finals by the listeners, so a tap uses the
        // values that were in effect when onCreate ran.
        final String LicenseLink = getString(R.string.url_eula_license_agreement_itmms);
        final String PrivacyLink = getString(R.string.url_eula_privacy_policy_itmms);
        eula_link.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // ACTION_VIEW with the parsed URI lets the system pick the app that opens it, and
                // startActivity throws ActivityNotFoundException if no app can.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(LicenseLink));
                startActivity(intent);
            }
        });
        privacy_link.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(PrivacyLink));
                startActivity(intent);
            }
        });

        tv_open_ssl= (TextView)findViewById(R.id.tv_open_ssl);
        tv_open_ssl.setMovementMethod(LinkMovementMethod.getInstance());
        tv_open_ssl.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Unlike the other handlers, this one adds the package name as an intent category
                // and starts the activity through the activity context.
                Intent  intent = new Intent (AboutPageActivity.this, ThirdPartyLicenseActivity.class);
                Context context = AboutPageActivity.this;
                intent.addCategory(context.getPackageName());
                context.startActivity(intent);
            }
        });

        tv_gdpr_link = findViewById(R.id.tv_gdpr_link);
        tv_gdpr_link.setMovementMethod(LinkMovementMethod.getInstance());
        tv_gdpr_link.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Unlike the two links above, this URL is read from resources at tap time rather
                // than captured in onCreate.
                intent.setData(Uri.parse(getString(R.string.url_gdpr_data_collection_disclosure)));
                startActivity(intent);
            }
        });

        tv_copyright_info = findViewById(R.id.tv_copyright_info);
        tv_copyright_info.setMovementMethod(LinkMovementMethod.getInstance());
        tv_copyright_info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(AboutPageActivity.this, CopyrightInfoActivity.class);
                startActivity(intent);
            }
        });

        updateTitleBar(getString(R.string.about_title));
        showBackKey(true);
        // This runs on each onCreate, so every recreation of the activity logs another page view.
        sendFirebaseEvent();
    }

    private void sendFirebaseEvent() {
        // page_id is put into the bundle supplied by the helper before the bundle is logged as a
        // page_viewed event.
        Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
        bundle.putString("page_id", "about_page");
        FirebaseAnalytics.getInstance(this).logEvent("page_viewed", bundle);
    }
}
