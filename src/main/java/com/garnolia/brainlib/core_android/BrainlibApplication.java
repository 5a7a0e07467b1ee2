package com.garnolia.brainlib.core_android;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

/**
 * Registers the application itself as Core.nativeActivityContext, so Core, Application and OSView
 * helpers work with the application context rather than an activity.
 */
public class BrainlibApplication extends MultiDexApplication {
    private static final String TAG = "BrainlibApplication";


    /**
     * Called when the application is starting, before any other application objects have been
     * created. Implementations should be as quick as possible (for example using lazy
     * initialization of state) since the time spent in this function directly impacts the
     * performance of starting the first activity, service, or receiver in a process.
     * If you override this method, be sure to call super.onCreate().
     */
    @Override
    public void onCreate( ) {
        Log.d( TAG, "onCreate()" );
        super.onCreate( );
        // Application.onCreate runs before any activity is created, so the context is set before
        // any activity, including BrainlibActivity, is created.
        Core.setNativeActivityContext( this );
    }

    /**
     * This is called when the overall system is running low on memory, and would like actively
     * running processes to tighten their belts. While the exact point at which this will be
     * called is not defined, generally it will happen around the time all background processes
     * have been killed, that is before reaching the point of killing processes hosting service
     * and foreground UI that we would like to avoid killing. Applications that want to be nice can
     * implement this method to release any caches or other unnecessary resources they may be
     * holding on to. The system will perform a gc for you after returning from this method.
     */
    @Override
    public void onLowMemory( ) {
        Log.d( TAG, "onLowMemory()" );
        super.onLowMemory( );
        // Forwards the low-memory callback to native code.
        Core.fireMemoryWarning( );
    }
}
