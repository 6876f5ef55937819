/*
 * Shows a one-time tip dialog over the playlists page, using the inflated tip layout. A tap
 * anywhere closes it. A tap on the tip area also closes it, then calls the optional listener and
 * logs an analytics click event. Setup of view and position comes from the OtgDialogFragment base
 * class through init.
 */
package com.pelsavio.drtube.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsavio.drtube.FirebaseEventHelper;
import com.pelsavio.drtube.R;

public class TipStartToAddFavoriteDialogFragment extends OtgDialogFragment {
    public static final String TAG = "TipStartToAddFavoriteDialogFragment";
    private OnDialogListener listener;

    public TipStartToAddFavoriteDialogFragment() {
    }

    /**
     * Creates the dialog with no arguments. Callers chain setListener on the result, for example
     * newInstance().setListener(l).
     */
    public static TipStartToAddFavoriteDialogFragment newInstance() {
        TipStartToAddFavoriteDialogFragment fragment = new TipStartToAddFavoriteDialogFragment();
        return fragment;
    }

    /**
     * The listener is a plain field. A dialog recreated by the framework through the empty
     * constructor has none, which the null check in the click handler allows for.
     */
    public TipStartToAddFavoriteDialogFragment setListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override protected void init() {
        initView();
        initPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tip_start_to_add_favorite, null);
        // init runs before the click handlers are attached and before the root view is returned.
        init();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.rlClickTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss, then the listener callback, then the analytics event.
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
                // Firebase
                sentFirebaseEvent();
            }
        });
        setStyle(STYLE_NO_TITLE, R.style.TipDialog);

        return rootView;
    }

    private void sentFirebaseEvent() {
        // Skips logging when the fragment is not attached to an activity, because
        // FirebaseAnalytics needs a context.
        if(getActivity() != null) {
            Bundle bundle = FirebaseEventHelper.getInstance().getBundle();
            bundle.putString("youtube_login_status", FirebaseEventHelper.VALUE_YOUTUBE_LOGIN_STATUS());
            bundle.putString("item_id", "tutorial");
            bundle.putString("page_id", "playlists_page");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("item_clicked", bundle);
        }
    }

    public interface OnDialogListener {
        void onClick();
    }
}
