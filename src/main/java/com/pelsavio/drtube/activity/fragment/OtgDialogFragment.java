package com.pelsavio.drtube.activity.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the tip dialogs: a transparent, full-width window placed at a given screen position,
 * over the view the tip points at. Subclasses call init() from onCreateView, when the dialog
 * exists and has no content yet.
 */
public abstract class OtgDialogFragment extends DialogFragment {

    private int x = 0;
    private int y = 0;

    protected abstract void init();

    /**
     * No title, transparent background, full width.
     */
    protected void initView() {
        if (getDialog() == null) {
            return;
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Installing the decor first keeps the floating theme from resetting the size set below.
        window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Places the window's top-left corner at the stored x/y.
     */
    protected void initPosition() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Only stores the coordinate, since the dialog does not exist yet. Returns this, typed as the
     * caller's subclass, so the calls chain.
     */
    @SuppressWarnings("unchecked")
    public <T extends OtgDialogFragment> T setX(int x) {
        this.x = x;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends OtgDialogFragment> T setY(int y) {
        this.y = y;
        return (T) this;
    }
}
