/*
 * Callback pair for short and long presses of Home.
 */
package com.pelsavio.drtube.youtube.background;

public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();

}
