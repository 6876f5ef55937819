/*
 * Layout container that reports key presses to one listener: dispatchKeyEvent looks at each
 * key-down, calls onBackPressEvent for Back and onKeyPressEvent for six media transport keys, and
 * then passes the event on to normal RelativeLayout dispatch. The listener is set with
 * setEventListener and may be absent, in which case keys only reach the children.
 */
package com.pelsavio.drtube.youtube.background;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class FloatingView extends RelativeLayout {
    public static final String TAG = FloatingView.class.getSimpleName();

    /**
     * Sole receiver of key callbacks; it stays null until setEventListener is called, and a new
     * call replaces the previous listener.
     */
    private EventListener eventListener;

    public FloatingView(Context context) {
        super(context);
        Log.d(TAG, "FloatingView: context=" + context);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "FloatingView: context=" + context + " attrs=" + attrs);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "FloatingView: context=" + context + " attrs=" + attrs + " defStyleAttr=" + defStyleAttr);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: event=" + event);
        // Only ACTION_DOWN counts, so a press and its release give one callback. Back is tested
        // apart from the media keys, so both branches never fire for the same event.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK && eventListener != null) {
            eventListener.onBackPressEvent();
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && isFilterKeyEvent(event.getKeyCode()) && eventListener != null) {
            eventListener.onKeyPressEvent(event.getKeyCode());
        }

        // The callbacks do not consume the event: it always goes on to standard dispatch, whose
        // result is returned.
        return super.dispatchKeyEvent(event);
    }

    private boolean isFilterKeyEvent(int keyCode) {
        return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode
                || KeyEvent.KEYCODE_MEDIA_STOP == keyCode
                || KeyEvent.KEYCODE_MEDIA_NEXT == keyCode
                || KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode
                || KeyEvent.KEYCODE_MEDIA_REWIND == keyCode
                || KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode;
    }

    public interface EventListener {

        void onBackPressEvent();

        void onKeyPressEvent(final int keyCode);

    }
}
