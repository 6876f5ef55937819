/*
 * Gives page scripts two @JavascriptInterface methods, each of which only writes the given string
 * to the debug log under a fixed tag.
 */
package com.pelsavio.drtube.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;

class JsInterface{

    @JavascriptInterface
    public void receiveString(String val) {
        Log.d("receiveString", val);
    }

    @JavascriptInterface
    public void print(String val) {
        Log.d("print", val);
    }
}
