/*
 * Starts the app from the launcher, plays the user's few taps and records the main screen that
 * results, both as a picture and as text. Each step waits on a condition rather than a fixed
 * delay, and steps that only a first start shows are handled only if they appear. The configured
 * qualifiers give a 411 by 820 dp screen at xhdpi; with its density factor of 2 the display is 822
 * by 1640 pixels. NATIVE graphics mode lets draw() produce real pixels for the PNG.
 */
package com.pelsavio.drtube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsavio.drtube.activity.EulaAgreementActivity;
import com.pelsavio.drtube.activity.LandingPageActivity;
import com.pelsavio.drtube.activity.YoutubeEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (`mvn test -Dtest=StartApp`): Android's and the user's part only. The Application
 * starts first, then the launcher; the user accepts the licence and the data notice the first start
 * shows; then the main screen is saved as target/start-screen.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp extends DeviceHost {

    @Test
    public void start() throws Exception {
        startServers();
        launch(LandingPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The landing screen moves on by itself. Any other activity on top means it has handed
        // off.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(top() instanceof LandingPageActivity);
            }
        });
        // settle lets the new screen finish its start before its views are read.
        settle();
        // The licence screen appears only while it has not been accepted, so on a later start this
        // block is skipped.
        if (top() instanceof EulaAgreementActivity) {
            top().findViewById(R.id.eula_accept).performClick();
            settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // The grid lookup can be null while another screen is on top. A count above 0 means the
        // main screen's videos have arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) top().findViewById(R.id.gridVideo);
                return top() instanceof YoutubeEntryActivity && grid != null && grid.getCount() > 0;
            }
        });
        // The data notice is answered only if it is an AlertDialog that is still showing.
        // Otherwise nothing is clicked.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof AlertDialog && notice.isShowing()) {
            ((AlertDialog) notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();

        // The decor view spans the whole window, including the action bar, so the picture shows
        // everything the user would see.
        View root = top().getWindow().getDecorView();
        // ARGB_8888 uses 4 bytes per pixel, so the buffer matches the view's size in pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + top().getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the view tree depth-first and prints each non-empty text in layout order. isShown is
     * false when the view or any ancestor is not visible, so a hidden subtree is skipped whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
