/*
 * Shows a tip dialog on the main page that teaches adding a favourite. A tap on the heart image or
 * on the tip area calls the optional listener, logs an "add" click and dismisses. A tap anywhere
 * else dismisses and logs "remove". View setup and placement come from the OtgDialogFragment base
 * class through init, which runs inside onCreateView.
 */
package com.pelsavio.drtube.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.R;

public class TipToAddFavoriteDialogFragment extends OtgDialogFragment {
    public static final String TAG = "TipToAddFavoriteDialogFragment";
    private OnDialogListener listener;
    private View imgClickHeart, rlClickTip;

    public TipToAddFavoriteDialogFragment() {
    }

    /**
     * Creates the dialog with no arguments. Set the listener by chaining setListener on the
     * result.
     */
    public static TipToAddFavoriteDialogFragment newInstance() {
        TipToAddFavoriteDialogFragment fragment = new TipToAddFavoriteDialogFragment();
        return fragment;
    }

    /**
     * The listener lives only in this field, so a dialog recreated through the empty constructor
     * has none. Both handlers check for null before calling it.
     */
    public TipToAddFavoriteDialogFragment setListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override protected void init() {
        initView();
        initPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tip_tap_to_add_favorite, null);
        init();
        // Both views must exist in the tip layout, otherwise the click-listener calls below throw.
        imgClickHeart = rootView.findViewById(R.id.imgClickHeart);
        rlClickTip = rootView.findViewById(R.id.rlClickTip);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A background tap counts as declining the tip, so it is logged with action
                // "remove" and the listener is not called.
                sentFirebaseEvent(false);
            }
        });
        imgClickHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart and the tip area behave the same way: listener first, then the "add"
                // event, then dismiss.
                if (listener != null) {
                    listener.onClick();
                }
                // Firebase
                sentFirebaseEvent(true);
                dismiss();
            }
        });
        rlClickTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
                // Firebase
                sentFirebaseEvent(true);
                dismiss();
            }
        });
        setStyle(STYLE_NO_TITLE, R.style.TipDialog);

        return rootView;
    }

    private void sentFirebaseEvent(boolean isClickFavorite) {
        // Skips logging when no activity is attached. The event carries the login status, the
        // tutorial item and the main-page id, plus "add" or "remove" from the flag.
        if(getActivity() != null) {
            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
            bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
            bundle.putString("item_id", "tutorial");
            bundle.putString("page_id", "main_page");
            bundle.putString("action_id", isClickFavorite ? "add" : "remove");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("item_clicked", bundle);
        }
    }

    public interface OnDialogListener {
        void onClick();
    }
}
