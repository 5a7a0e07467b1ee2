/*
 * Reports display facts to native code through the context saved in Core and passes orientation
 * requests between native code and BrainlibActivity. TriggerOrientationEvent posts to the UI
 * thread and re-checks the current orientation, while shouldRotateToOrientation is the native
 * query that the activity's orientation logic calls.
 */
package com.garnolia.brainlib.core_android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("UnusedDeclaration")
public final class OSView {

    public static int getPixelsPerInch( ) {
        WindowManager windowManager = (WindowManager)Core.nativeActivityContext.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay( );
        DisplayMetrics outMetrics = new DisplayMetrics( );
        display.getMetrics( outMetrics );

        // Geometric mean of the horizontal and vertical densities, truncated, for example xdpi 400
        // and ydpi 441 give sqrt(176400) = 420.
        return (int)Math.sqrt( ( outMetrics.xdpi * outMetrics.ydpi ) );
    }

    public static android.graphics.Point getFullscreenResolution( ) {
        DisplayMetrics displayMetrics = new DisplayMetrics( );
        WindowManager windowManager = (WindowManager)Core.nativeActivityContext.getSystemService( Context.WINDOW_SERVICE );
        // getRealMetrics (API 19+) includes the system bars, so the result is the full panel size;
        // on older versions getMetrics can report a smaller size once decorations are removed.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            windowManager.getDefaultDisplay( ).getRealMetrics( displayMetrics );
        } else {
            windowManager.getDefaultDisplay( ).getMetrics( displayMetrics );

        }
        return new android.graphics.Point( displayMetrics.widthPixels,displayMetrics.heightPixels  );
    }

    public static void statusBarHiddenChangeRequested( boolean hide ) {

    }

    public static void TriggerOrientationEvent( ){
        // Runs on the UI thread because the activity's method reads its configuration and requests
        // a new orientation.
        BrainlibActivity.instance.runOnUiThread( new Runnable( ) {
            @Override public void run( ) {
                BrainlibActivity.instance.TriggerOrientationEvent( );
            }
        } );
    }
    /**
     * Native. True asks about landscape, false about portrait.
     */
    static native boolean shouldRotateToOrientation( boolean landscape );
}
