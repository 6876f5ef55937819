package com.pelsavio.drtube.activity.fragment;

import android.app.Fragment;

/**
 * Base of the pages hosted by YoutubeEntryActivity, as OtgBaseActivity is for activities.
 */
public abstract class OtgFragment extends Fragment {

    /**
     * Sets the host's title bar (title, logo, back key) for this page.
     */
    public abstract void onUpdateTitleBar();

    /**
     * Refreshes the page when it becomes the current one again.
     */
    public abstract void onUpdateUI();
}
