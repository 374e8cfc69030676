/*
 * Sets activity_mypagermain as the whole screen; onCreate keeps no other state and does no other
 * work.
 */
package com.syratec.mxwallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class mypagermain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypagermain);
    }
}
