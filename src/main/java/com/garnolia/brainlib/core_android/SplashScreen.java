/*
 * Launcher activity that forwards to the game activity on creation, then finishes itself on a
 * later resume once the static flag has been set.
 */
package com.garnolia.brainlib.core_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity. It starts BrainlibActivity, and once BrainlibActivity.KillApp has marked
 * it, it finishes on its next resume so that quitting the game leaves the app.
 */
public class SplashScreen extends Activity {
    /**
     * Static, so it is set without an instance and shared by every SplashScreen in the process.
     */
    private static boolean quitOnResume = false;

    public static void setQuitOnResume( ) {
        quitOnResume = true;
    }

    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        startActivity( new Intent( this, BrainlibActivity.class ) );
    }

    @Override protected void onResume( ) {
        super.onResume( );
        if( quitOnResume ) {
            quitOnResume = false;
            finish( );
        }
    }
}
