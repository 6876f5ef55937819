/*
 * Rating dialog with layered cloud, star and sparkle animations, sized to 80% of the screen width.
 * onCreate requires a source extra; for any source other than manual it also asks
 * checkDismissCount. It then builds the views, starts the animations and logs a page-view
 * analytics event. Two background threads drive looping animations by posting work to the UI
 * thread, and each loop stops when onDestroy clears its flag. The first button opens the app's
 * store page, through the store app when one is found and otherwise through a browser, and every
 * button closes the dialog.
 */
package com.pelsavio.drtube.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.R;

import java.util.List;

public class RateDialogActivity extends Activity {

    private static final String LOG_TAG = "RateDialogActivity";

    /**
     * Intent extra keys. Only RATE_EXTRA_FROM is read in this class.
     */
    public static final String RATE_EXTRA_FROM = "rate_extra_from";
    public static final String RATE_EXTRA_BATTERY_EXTRA_TIME = "rate_battery_extra_time";
    public static final String RATE_EXTRA_BATTERY_GAIN_MEMORY = "rate_battery_gain_memory";

    /**
     * Values expected in RATE_EXTRA_FROM. Manual skips the dismiss-count check, and manual and
     * auto both get the standard title and button labels.
     */
    public static final String RATE_FROM_MANUAL = "manual";
    public static final String RATE_FROM_AUTO = "auto";
    public static final String RATE_FROM_FEATURE_MEMORY = "feature_memory";
    public static final String RATE_FROM_FEATURE_BATTERY = "feature_battery";
    public static final String RATE_FROM_FEATURE_SCAN = "feature_scan";
    public static final String RATE_FROM_FEATURE_FACEBOOK = "feature_facebook";

    public static final int RATE_STATUS_NONE = 0;
    public static final int RATE_STATUS_SHOW_RATE = 1;
    public static final int RATE_STATUS_NEED_GO_MIANUI = 2;

    private static final int RATE_DISMISS_COUNT = 3;

    /**
     * Both prefixes are completed with this app's package name: the market form for the store app,
     * and the https form for a browser.
     */
    public final String WEB_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
    public final String MARKET_PROTOCAL_PREFIX = "market://details?id=";

    private ImageView img_rating_cloud_middle, img_rating_cloud_back, img_rating_cloud_front, img_rating_stars, img_rating_shining1,
            img_rating_shining2, img_rating_shining3;

    /**
     * Sparkle-frame and cloud-drift loops. Each one is started once, after a delay, by a Handler.
     */
    private Thread startAnimationThread, startCloudAnimationThread;

    private String m_rateFrom = "";
    /**
     * Set to true when the dialog starts and by the back key. A button click or an early finish
     * sets it to false.
     */
    private boolean m_isDismiss;
    /**
     * Next sparkle frame to show. It cycles 1→2→3→1, and only the UI thread reads or changes it.
     */
    private int currentPic = 1;
    /**
     * Loop flags read by the animation threads. onDestroy sets both to false so the threads end.
     */
    private boolean starShineAnimation = true;
    /**
     * Chooses the _p drawables for the sparkle frames. It is recomputed each time
     * starShineAnimation runs.
     */
    boolean isTablet = false;
    private boolean starCloudAnimation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);
        m_isDismiss = true;

        // A missing or empty source closes the dialog at once, before initView, so no views,
        // animations or analytics are set up.
        m_rateFrom = getIntent().getStringExtra(RATE_EXTRA_FROM);
        if (TextUtils.isEmpty(m_rateFrom)) {
            m_isDismiss = false;
            finish();
            return;
        } else if (!m_rateFrom.equals(RATE_FROM_MANUAL)) {
            // Only non-manual sources are gated. checkDismissCount returns true, so for now they
            // always go on to show the dialog.
            if (!checkDismissCount()) {
                m_isDismiss = false;
                finish();
                return;
            }
        }

        // initView must run first: it finds the image views that the animations it starts will
        // use.
        initView();
        sendFirebaseEvent();
    }

    private void sendFirebaseEvent() {
        // Starts from the helper's shared bundle and adds page_id before logging page_viewed.
        Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
        bundle.putString("page_id", "rating_page");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("page_viewed", bundle);

    }

    /**
     * 初始化背景动画
     */
    private void initBackgroundAnimation() {

        /* 上云朵动画 */
        Animation up_cloud_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rating_cloud_up);
        // The front and middle clouds rise at once. The stars wait 600 ms, the sparkle loop 900 ms
        // and the drift loop 1000 ms, so the scene builds up in layers.
        img_rating_cloud_front.startAnimation(up_cloud_animation);

        /* 中云朵动画 */
        Animation rating_cloud_up_middle_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rating_cloud_up_middle);
        img_rating_cloud_middle.startAnimation(rating_cloud_up_middle_animation);

        /* 五角星放大动画 */
        Animation star_in_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rating_star_in);
        star_in_animation.setStartOffset(600);
        img_rating_stars.startAnimation(star_in_animation);

        /* 星闪动画 */
        starShineAnimation();

        CloudAnimation();
    }

    /**
     * 星闪动画
     */
    private void starShineAnimation() {
        // Only the XLARGE screen-size class counts as a tablet here; large screens get the phone
        // drawables.
        if (((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        // Every 200 ms the loop posts a frame change to the UI thread, because views may only be
        // touched there. A full three-frame cycle takes 600 ms.
        startAnimationThread = new Thread(new Runnable() {
                                              public void run() {
                                                  while (starShineAnimation) {
                                                      try {
                                                          Thread.sleep(200);
                                                      } catch (InterruptedException e) {
                                                      }
                                                      runOnUiThread(new Runnable() {
                                                          public void run() {
                                                              switch (currentPic) {
                                                                  case 1:
                                                                      if (isTablet) {
                                                                          // Only img_rating_shining1 is updated. The three
                                                                          // frames are swapped as background resources on that
                                                                          // one view.
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining1_p);
                                                                      } else {
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining1);
                                                                      }
                                                                      currentPic = 2;
                                                                      break;
                                                                  case 2:
                                                                      if (isTablet) {
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining2_p);
                                                                      } else {
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining2);
                                                                      }
                                                                      currentPic = 3;
                                                                      break;
                                                                  case 3:
                                                                      if (isTablet) {
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining3_p);
                                                                      } else {
                                                                          img_rating_shining1.setBackgroundResource(R.drawable
                                                                                  .img_rating_shining3);
                                                                      }
                                                                      currentPic = 1;
                                                                      break;
                                                                  default:
                                                                      break;
                                                              }
                                                          }
                                                      });
                                                  }
                                              }
                                          }
        );

        // Start is delayed 900 ms so the sparkle begins after the star zoom-in, which starts at
        // 600 ms. The isAlive check keeps start from being called while the thread is still
        // running.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!startAnimationThread.isAlive()) {
                    startAnimationThread.start();
                }
            }
        }, 900);
    }

    /**
     * 飘动动画
     */
    private void CloudAnimation() {
        // Every 4000 ms the loop replays a drift: the middle cloud at once, the front cloud 200 ms
        // later and the stars 500 ms later, giving a staggered wave.
        startCloudAnimationThread = new Thread(new Runnable() {
                                                   public void run() {
                                                       while (starCloudAnimation) {
                                                           try {
                                                               Thread.sleep(4000);
                                                           } catch (InterruptedException e) {
                                                           }
                                                           runOnUiThread(new Runnable() {
                                                               public void run() {
                                                                   Animation cloud_middle_temp_animation = AnimationUtils.loadAnimation
                                                                           (getApplicationContext(), R.anim
                                                                                   .rating_cloud_middle_temp_move);
                                                                   img_rating_cloud_middle.startAnimation(cloud_middle_temp_animation);
                                                                   final Animation animation_rating_cloud_temp_move = AnimationUtils
                                                                           .loadAnimation(getApplicationContext(), R
                                                                                   .anim.rating_cloud_temp_move);
                                                                   // This Handler is created inside the runOnUiThread
                                                                   // block, so it is bound to the main looper and its
                                                                   // delayed posts run on the UI thread.
                                                                   new Handler().postDelayed(new Runnable() {
                                                                       public void run() {
                                                                           img_rating_cloud_front.startAnimation(animation_rating_cloud_temp_move);
                                                                       }
                                                                   }, 200);
                                                                   final Animation animation_rating_star_temp_move = AnimationUtils
                                                                           .loadAnimation(getApplicationContext(), R
                                                                                   .anim.rating_star_temp_move);
                                                                   new Handler().postDelayed(new Runnable() {
                                                                       public void run() {
                                                                           img_rating_stars.startAnimation(animation_rating_star_temp_move);
                                                                       }
                                                                   }, 500);
                                                               }
                                                           });
                                                       }
                                                   }
                                               }
        );

        // Begins 1000 ms after setup, so the first drift comes about 5 s in: the 1 s delay plus
        // the first 4 s sleep.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!startCloudAnimationThread.isAlive()) {
                    startCloudAnimationThread.start();
                }
            }
        }, 1000);


    }

    public void onClick(View v) {
        // Any button click clears the dismiss flag before the dialog closes.
        m_isDismiss = false;
        switch (v.getId()) {
            case R.id.rate_1:
                // showRate runs before finish so the store or browser opens in front of whatever
                // is below the dialog.
                showRate();
                finish();
                break;
            case R.id.rate_2:
                finish();
                break;
            case R.id.rate_3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the flag is then marked as a dismissal.
        super.onBackPressed();
        m_isDismiss = true;
    }

    public void onDestroy() {
        super.onDestroy();
        // stop the animation loops
        starShineAnimation = false;
        starCloudAnimation = false;
    }

    private void initView() {
        img_rating_cloud_back = (ImageView) findViewById(R.id.img_rating_cloud_back);
        img_rating_cloud_middle = (ImageView) findViewById(R.id.img_rating_cloud_middle);
        img_rating_cloud_front = (ImageView) findViewById(R.id.img_rating_cloud_front);
        img_rating_stars = (ImageView) findViewById(R.id.img_rating_stars);
        img_rating_shining1 = (ImageView) findViewById(R.id.img_rating_shining1);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView rate_1 = (TextView) findViewById(R.id.rate_1);
        TextView rate_2 = (TextView) findViewById(R.id.rate_2);
        TextView rate_3 = (TextView) findViewById(R.id.rate_3);
        rate_1.setClickable(true);
        rate_2.setClickable(true);
        rate_3.setClickable(true);

        // Manual and auto sources get the standard title and labels for the first two buttons. Any
        // other source keeps the text from the layout.
        switch (m_rateFrom) {
            case RATE_FROM_MANUAL:
            case RATE_FROM_AUTO:
                tv_title.setText(R.string.rate_dialog_title);
                rate_1.setText(R.string.rate_1);
                rate_2.setText(R.string.rate_2);
                break;
            default:
                break;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the dialog window to 80% of the screen width, cast down to an int. For example,
        // 1080 px wide gives 864 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);
        // Started last, once every animated view has been found.
        initBackgroundAnimation();
    }

    /**
     * When a store app resolves the market link, the intent is pinned to the com.android.vending
     * package. Otherwise the https store page opens as a browsable link; if no activity can handle
     * it, the error is logged and nothing else happens.
     */
    public void showRate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isGooglePlayExists(this)) {
            intent.setData(Uri.parse(MARKET_PROTOCAL_PREFIX + getApplicationContext().getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } else {
            try {
                intent.setData(Uri.parse(WEB_URL_PREFIX + getApplicationContext().getPackageName()));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("MenuCommonOperation", " no browser could be opened for rating");
            }
        }
    }

    /**
     * Asks the PackageManager which activities can open a market link for this package. It returns
     * true as soon as one of them belongs to a package starting with com.android. An empty list,
     * or any exception during the query, gives false.
     */
    public static boolean isGooglePlayExists(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        List<ResolveInfo> resolveInfos;
        try {
            resolveInfos = packageManager
                    .queryIntentActivities(
                            intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.android")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns true, so every non-manual source passes the gate in onCreate.
     */
    private boolean checkDismissCount() {
        return true;
    }

}
