/*
 * Shows the swipe_layout resource as this activity's whole screen and does nothing else.
 */
package com.syratec.mxwallpaper;

import android.app.Activity;
import android.os.Bundle;

public class Swipe_layout extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_layout);

    }
}
