/*
 * Keeps the user on a license-agreement screen until the EULA is accepted. onCreate fills in the
 * agreement text with the license link and makes the accept button open a consent dialog. Either
 * dialog button stores the help-improve choice and the accepted flag in SharedPrefHelper, then
 * finishes the activity. onResume finishes at once if the flag is already set, and the back and
 * search keys are consumed. A separate GDPR dialog and the legacy dialogs from onCreateDialog use
 * the same link handling and builder style.
 */
package com.pelsavio.drtube.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.drtube.EventHelper;
import com.pelsavio.drtube.GlobalConstraints;
import com.pelsavio.drtube.LangMapping;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;
import com.pelsavio.drtube.SharedPrefHelper;
import com.pelsavio.drtube.activity.customview.AlertDialog;

public class EulaAgreementActivity extends AppCompatActivity {

    /**
     * These are ids for the legacy managed-dialog mechanism, and onCreateDialog builds dialogs
     * only for 1015, 1009 and 1016.
     */
    private static final int DIALOG_ERROR = 542;
    public static final int DIALOG_EOL_ERROR = 1009;
    public static final int DIALOG_LICENSE_SERVICE_UNREACH = 1015;
    private static final int INTENT_UNAVAILABLE = 1016;
    private static final String TAG = "Eula";
    private static final int DIALOG_SSL_PINNING_ERROR = 1050;
    private static final String PAGE_INDEX = "PAGE_INDEX";

    /**
     * The dialog is built on the first presentDialog call and reused on later taps, so its
     * listeners and button styling are set once.
     */
    AlertDialog dialog;
    /**
     * The GDPR dialog is built lazily by presentGDPRDialog and cached in the same way.
     */
    AlertDialog gdprDialog;
    private TextView mEula_1;
    private TextView mEula_2;
    private Button mBtnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title hidden
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature above has to be requested before content is set, or the platform
        // throws, which is why it comes first.
        setContentView(R.layout.license_agreement);
        getSupportActionBar().hide();
        mEula_1 = (TextView) findViewById(R.id.tv_eula_1);
        mEula_2 = (TextView) findViewById(R.id.tv_eula_2);
        mBtnAccept = findViewById(R.id.eula_accept);

        // initEulaPage writes into mEula_2, so it must run after the views are looked up.
        initEulaPage();

        mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the consent dialog, and acceptance is recorded only by one
                // of that dialog's buttons.
                presentDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the stored accepted flag is true, the screen closes as soon as it resumes.
        if (SharedPrefHelper.getEulaAccepted()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes back and search, so neither closes the page nor starts a search,
        // and every other key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initEulaPage() {
        LangMapping.getMapLang(getResources().getConfiguration().locale.toString());
        String mode = Build.MODEL;

        final String LicenseLink = getString(R.string.url_eula_license_agreement_itmms);
        getString(R.string.url_eula_privacy_policy_itmms);

        // The empty check guards the equals calls, and only exact matches of the three model
        // strings switch to a different link color resource.
        if (!TextUtils.isEmpty(mode) && (mode.equals("Galaxy Fit") || mode.equals("GT-S5360") || mode.equals("GT-P1000"))) {
            mEula_2.setLinkTextColor(getResources().getColor(R.color.dialog_text_link_fix));
        }

        // for ISP build, use non-linkified text
        if (GlobalConstraints.isISPVersion()){
            mEula_2.setText(R.string.accept_eula_link);
        }else if (GlobalConstraints.isJPBuild()){
            // Non-ISP builds put the license URL into the accept_eula_link format string and
            // render the result as HTML so it can carry a link.
            mEula_2.setText(Html.fromHtml(getString(R.string.accept_eula_link, LicenseLink)));
        } else{
            mEula_2.setText(Html.fromHtml(getString(R.string.accept_eula_link, LicenseLink)));
        }
        // The movement method is what makes link spans from the HTML respond to taps.
        mEula_2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void presentDialog()
    {
        if(dialog == null) {
            // The content view is inflated with a null parent and gets its size from the dialog it
            // is placed in.
            final View eulaView = View.inflate(EulaAgreementActivity.this, R.layout.dialog_welcome_content, null);
            TextView tvPopDesc = (TextView)eulaView.findViewById(R.id.tvPopDesc);
            // eula_fb_desc1 is a format string whose placeholder receives the app name.
            tvPopDesc.setText(String.format(getString(R.string.eula_fb_desc1), getString(R.string.app_name)));

            TextView learnMore = ((TextView)eulaView.findViewById(R.id.welcome_learn_more));
            LangMapping.getMapLang(getResources().getConfiguration().locale.toString());
            final String PrivacyLink = getString(R.string.url_eula_privacy_policy_itmms);
            // No movement method is set on this view, so the listener below handles a tap anywhere
            // on it by opening the privacy URL.
            learnMore.setText(Html.fromHtml(getString(R.string.learn_more, PrivacyLink)));
            eulaView.findViewById(R.id.welcome_learn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(PrivacyLink));
                    startActivity(intent);
                }
            });

            // Skip turns help-improve off and join turns it on; both mark the EULA as accepted,
            // dismiss, and go on to the main page.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.eula_fb_title)
                    .setView(eulaView)
                    .setCancelable(true)
                    .setNegativeButton(R.string.eula_fb_skip,  new DialogInterface.OnClickListener() {
                        // Consent is stored as off before the EULA is marked accepted, and the
                        // outer field is named explicitly because the parameter called dialog
                        // shadows it here.
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPrefHelper.setHelpImprove(false);
                            SharedPrefHelper.setEulaAccepted(true);
                            EulaAgreementActivity.this.dialog.dismiss();
                            goToMainPage();
                        }
                    })
                    .setPositiveButton(R.string.eula_fb_join, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPrefHelper.setHelpImprove(true);
                            SharedPrefHelper.setEulaAccepted(true);
                            // Only the join path reports events: a view and a click for the
                            // welcome page, then a view and a click for the UBM page, sent in that
                            // order.
                            EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("page_viewed").addAttribute("page_id", "welcome"));
                            EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked").addAttribute("page_id", "welcome").addAttribute("item_id", "btnAccept"));
                            EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("page_viewed").addAttribute("page_id", "UBM"));
                            EventHelper.getInstanse().sendEvent(EventHelper.getInstanse().createEvent("item_clicked").addAttribute("page_id", "UBM").addAttribute("item_id", "btnJoin"));
                            // This path dismisses through the callback's own dialog parameter.
                            dialog.dismiss();
                            goToMainPage();
                        }
                    })
                    .create();

            // Button styling is applied once, when the dialog is first built, and it carries over
            // to later shows because the dialog is cached.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.mipmap.bg_btn_red);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.mipmap.bg_btn_gray);
        }
        // The dialog is shown on every accept tap, whether it was just built or taken from the
        // cache.
        dialog.show();
    }

    private void goToMainPage() {
        // This only finishes the activity, so whatever sits beneath it in the back stack shows
        // next.
        finish();
    }

    private void presentGDPRDialog()
    {
        // The GDPR dialog uses the same build-once-and-cache pattern as presentDialog.
        if(gdprDialog == null) {
            final View gdprView = View.inflate(EulaAgreementActivity.this, R.layout.dialog_gdpr_content, null);

            TextView gdpr_desc2 = (TextView)gdprView.findViewById(R.id.gdpr_desc2);
            TextView gdpr_link1 = (TextView)gdprView.findViewById(R.id.gdpr_link1);
            TextView gdpr_link2 = (TextView)gdprView.findViewById(R.id.gdpr_link2);

            getString(R.string.url_eula_privacy_policy_itmms);

            // Both GDPR URLs are captured as finals for their listeners, and each link text is its
            // resource formatted with that URL and rendered as HTML.
            final String GDPRLink1 = getString(R.string.url_gdpr_data_collection_disclosure);
            final String GDPRLink2 = getString(R.string.url_gdpr_privacy_policy);
            gdpr_desc2.setText(String.format(getString(R.string.gdpr_desc2), getString(R.string.app_name)));
            gdpr_link1.setText(Html.fromHtml(getString(R.string.gdpr_link1, GDPRLink1)));
            // No movement method is set on these views, so taps are handled only by these
            // whole-view listeners.
            gdpr_link1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(GDPRLink1));
                    startActivity(intent);
                }
            });
            gdpr_link2.setText(Html.fromHtml(getString(R.string.gdpr_link2, GDPRLink2)));
            gdpr_link2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(GDPRLink2));
                    startActivity(intent);
                }
            });

            gdprDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.gdpr_title)
                    .setView(gdprView)
                    .setCancelable(true)
                    .setPositiveButton(R.string.gdpr_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Accepting records that the GDPR notice was shown and clears the
                            // beta-user flag, and the dialog has no negative button.
                            SharedPrefHelper.setGDPRShown(true);
                            SharedPrefHelper.setIsBetaUser(false);
                            dialog.dismiss();
                        }
                    })
                    .create();

            gdprDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            gdprDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.btn_common_red);
            gdprDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(0, 0, 0, 0);
            gdprDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            // This call comes after create(), later than the builder's setCancelable(true), so the
            // dialog ends up non-cancelable.
            gdprDialog.setCancelable(false);
        }
        gdprDialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
            case DIALOG_LICENSE_SERVICE_UNREACH: {
                LayoutInflater li = getLayoutInflater();
                // The unreachable-server dialog uses a custom message layout with no parent, while
                // the other two dialogs use setMessage.
                View desView = li.inflate(R.layout.ikb_dialog_message, null);
                TextView tv = (TextView)desView.findViewById(R.id.tv_dialog_message);
                tv.setText(R.string.server_unavailable_msg);

                ConnectivityManager cm = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.getActiveNetworkInfo();

                return new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.server_unavailable_title)
                        .setView(desView)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            case DIALOG_EOL_ERROR:{
                return new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.upgrade_needed)
                        .setMessage(getResources().getString(R.string.upgrade_needed_desc))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
            case INTENT_UNAVAILABLE: {
                return new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.server_unavailable_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
        }
        // For any other id the method returns null, so showDialog displays nothing and returns
        // false.
        return null;

    }

}
