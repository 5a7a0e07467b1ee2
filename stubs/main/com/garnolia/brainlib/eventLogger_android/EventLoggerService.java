// Stand-in for the engine's event logging (analytics) service, which is not rebuilt here: each
// event is written as one line to the Android log.
package com.garnolia.brainlib.eventLogger_android;

import android.util.Log;

public final class EventLoggerService {
    private static final String TAG = "EventLoggerService";

    private EventLoggerService( ) {
    }

    public static void onCreate( ) {
        Log.i( TAG, "onCreate" );
    }

    public static void onResume( ) {
        Log.i( TAG, "onResume" );
    }

    public static void onPause( ) {
        Log.i( TAG, "onPause" );
    }
}
