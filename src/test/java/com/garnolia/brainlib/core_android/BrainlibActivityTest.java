/*
 * Robolectric tests of the game activity: the order of Java listeners and native hooks across the
 * lifecycle, back-key dispatch, window flags, and how accelerometer readings become a requested
 * screen orientation. Native hooks and OSView's allowed orientations come from the stubs shadows,
 * whose static state outlives each test and is reset first. The assertions pair currentOrientation
 * with requested orientations: 0 portrait, 1 reverse landscape, 2 reverse portrait, 3 landscape,
 * and -1 before any reading is taken.
 */
package com.garnolia.brainlib.core_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import stubs.ShadowBrainlibActivity;
import stubs.ShadowOSView;

@RunWith( RobolectricTestRunner.class )
public class BrainlibActivityTest {
    /**
     * Auto-rotate must be on for sensor readings to count, as autoRotateOffIgnoresTheSensor shows,
     * so it is set back to 1 along with the other shared static state.
     */
    @Before public void resetStandIns( ) {
        ShadowBrainlibActivity.hooks.clear( );
        ShadowOSView.landscapeAllowed = true;
        ShadowOSView.portraitAllowed = true;
        Settings.System.putInt( RuntimeEnvironment.getApplication( ).getContentResolver( ), Settings.System.ACCELEROMETER_ROTATION, 1 );
    }

    private static BrainlibActivity start( ) {
        return Robolectric.buildActivity( BrainlibActivity.class ).setup( ).get( );
    }

    @Test public void lifecycleReachesJavaListenersBeforeNativeHooks( ) {
        // The Java listeners append to the same list as the native hooks, so the list records how
        // the two interleave.
        final List < String > calls = ShadowBrainlibActivity.hooks;
        ActivityController < BrainlibActivity > controller = Robolectric.buildActivity( BrainlibActivity.class );
        BrainlibActivity activity = controller.get( );
        final Bundle saved = new Bundle( );
        final Intent data = new Intent( );
        // Listeners go in before setup so that the first onCreate is caught.
        activity.onCreate.AddListener( bundle -> calls.add( "onCreate" ) );
        activity.onStart.AddListener( ( ) -> calls.add( "onStart" ) );
        activity.onResume.AddListener( ( ) -> calls.add( "onResume" ) );
        activity.onPause.AddListener( ( ) -> calls.add( "onPause" ) );
        activity.onSaveInstanceState.AddListener( bundle -> calls.add( "onSaveInstanceState " + ( bundle == saved ) ) );
        activity.onStop.AddListener( ( ) -> calls.add( "onStop" ) );
        activity.onDestroy.AddListener( ( ) -> calls.add( "onDestroy" ) );
        activity.onActivityResult.AddListener( ( request, result, intent ) -> calls.add( "onActivityResult " + request + " " + result + " " + ( intent == data ) ) );

        controller.setup( );
        // Called directly, since no activity was started for a result; 7 and 8 must pass through
        // unchanged along with the same Intent.
        activity.onActivityResult( 7, 8, data );
        controller.pause( ).saveInstanceState( saved ).stop( ).destroy( );

        // Each Java listener runs just before the native hook of the same name, and the saved
        // Bundle is the one the controller passed.
        assertEquals( Arrays.asList( "onCreate", "NativeOnCreate", "onStart", "NativeOnStart", "onResume", "NativeOnResume",
                                     "onActivityResult 7 8 true", "NativeOnActivityResult", "onPause", "NativeOnPause",
                                     "onSaveInstanceState true", "NativeOnSaveInstanceState", "onStop", "NativeOnStop",
                                     "onDestroy", "NativeOnDestroy" ), calls );
        List < String > logged = new ArrayList <>( );
        for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "EventLoggerService" ) ) {
            logged.add( item.msg );
        }
        // Only create, resume and pause reach the event logger.
        assertEquals( Arrays.asList( "onCreate", "onResume", "onPause" ), logged );
    }

    @Test public void backKeyDispatchesOncePerPressAndListenersDecide( ) {
        BrainlibActivity activity = start( );
        final List < String > calls = new ArrayList <>( );
        activity.onBackPressed.AddListener( ( ) -> calls.add( "first" ) );
        activity.onBackPressed.AddListener( ( ) -> {
            calls.add( "second" );
            return false;
        } );
        activity.onBackPressed.AddListener( ( ) -> calls.add( "third" ) );

        // No back key has been pressed yet, so the static handler returns true without asking any
        // listener.
        assertTrue( BrainlibActivity.HandleBackPressed( ) );
        assertTrue( calls.isEmpty( ) );

        // onKeyDown does not consume the back key; the next HandleBackPressed then asks the
        // listeners, and the second one's false both stops the third and becomes the result.
        assertFalse( activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
        assertFalse( BrainlibActivity.HandleBackPressed( ) );
        assertEquals( Arrays.asList( "first", "second" ), calls );
        // A further call without a new press asks nobody and returns true, so each press is
        // handled once.
        assertTrue( BrainlibActivity.HandleBackPressed( ) );
        assertEquals( 2, calls.size( ) );
    }

    @Test public void keepScreenAwakeSetsAndClearsTheWindowFlag( ) {
        BrainlibActivity activity = start( );
        Core.keepScreenAwake( true );
        // The flag change is run through the main looper, so the looper is idled before the window
        // is checked.
        shadowOf( Looper.getMainLooper( ) ).idle( );
        assertTrue( ( activity.getWindow( ).getAttributes( ).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) != 0 );
        Core.keepScreenAwake( false );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        assertEquals( 0, activity.getWindow( ).getAttributes( ).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    @Test public void requestsStorageAndHidesTheNavigationBar( ) {
        BrainlibActivity activity = start( );
        assertEquals( Arrays.asList( Manifest.permission.WRITE_EXTERNAL_STORAGE ),
                      Arrays.asList( shadowOf( activity ).getLastRequestedPermission( ).requestedPermissions ) );
        // Both immersive sticky and hidden navigation must be set after setup, and set again when
        // focus returns after they were cleared.
        int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        View decor = activity.getWindow( ).getDecorView( );
        assertEquals( hidden, decor.getSystemUiVisibility( ) & hidden );

        decor.setSystemUiVisibility( 0 );
        activity.onWindowFocusChanged( true );
        assertEquals( hidden, decor.getSystemUiVisibility( ) & hidden );
    }

    @Test public void sensorPicksTheNearestQuadrantPastTheThreshold( ) {
        BrainlibActivity activity = start( );
        // Setup takes no reading, so the orientation starts unset.
        assertEquals( -1, activity.currentOrientation );

        // On a default phone, 80 is near 90 and gives 1; 160 then leaves 1 in place, 290 near 270
        // gives 3, and 350 near 0 gives 0.
        activity.oel.onOrientationChanged( 80 );
        assertEquals( 1, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation( ) );

        activity.oel.onOrientationChanged( 160 );
        assertEquals( 1, activity.currentOrientation );

        activity.oel.onOrientationChanged( 290 );
        assertEquals( 3, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation( ) );

        activity.oel.onOrientationChanged( 350 );
        assertEquals( 0, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation( ) );

        // A phone never turns upside down: 180 keeps portrait, while the xlarge test below gets 2
        // for the same reading.
        activity.oel.onOrientationChanged( 180 );
        assertEquals( 0, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation( ) );
    }

    @Test public void sensorListensOnlyWhileResumed( ) {
        SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication( ).getSystemService( Context.SENSOR_SERVICE );
        // The accelerometer is registered with the shadow sensor manager first, so the activity
        // has a sensor to listen to.
        shadowOf( sensors ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
        ActivityController < BrainlibActivity > controller = Robolectric.buildActivity( BrainlibActivity.class ).setup( );
        assertEquals( 1, shadowOf( sensors ).getListeners( ).size( ) );
        // The listener is gone after pause and stop, and back after restart and resume.
        controller.pause( ).stop( );
        assertTrue( shadowOf( sensors ).getListeners( ).isEmpty( ) );
        controller.restart( ).resume( );
        assertEquals( 1, shadowOf( sensors ).getListeners( ).size( ) );
    }

    @Config( qualifiers = "xlarge" )
    @Test public void upsideDownOnTablets( ) {
        BrainlibActivity activity = start( );
        activity.oel.onOrientationChanged( 180 );
        assertEquals( 2, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation( ) );
    }

    @Test public void autoRotateOffIgnoresTheSensor( ) {
        BrainlibActivity activity = start( );
        // With the system auto-rotate setting off, a reading of 90 is ignored and the orientation
        // stays unset.
        Settings.System.putInt( activity.getContentResolver( ), Settings.System.ACCELEROMETER_ROTATION, 0 );
        activity.oel.onOrientationChanged( 90 );
        assertEquals( -1, activity.currentOrientation );
    }

    @Config( qualifiers = "land" )
    @Test public void landscapeNeutralDevicesOffsetTheQuadrant( ) {
        // A land configuration at rotation 0 means the device's neutral position is landscape, so
        // a reading of 0 lands on 3 instead of 0.
        shadowOf( ShadowDisplay.getDefaultDisplay( ) ).setRotation( Surface.ROTATION_0 );
        BrainlibActivity activity = start( );
        activity.oel.onOrientationChanged( 0 );
        assertEquals( 3, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation( ) );
    }

    @Test public void kindleModelsSwapTheLandscapeSides( ) {
        // With model KFTT the landscape sides swap: 90 gives 3 where a phone gets 1.
        ShadowBuild.setModel( "KFTT" );
        BrainlibActivity activity = start( );
        activity.oel.onOrientationChanged( 90 );
        assertEquals( 3, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation( ) );
    }

    @Test public void landscapeOnlyGameIsLockedToLandscape( ) {
        // Set before setup, so the activity locks to landscape before any reading, and a later
        // portrait reading of 0 is ignored.
        ShadowOSView.portraitAllowed = false;
        BrainlibActivity activity = start( );
        assertEquals( 3, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation( ) );

        activity.oel.onOrientationChanged( 0 );
        assertEquals( 3, activity.currentOrientation );
    }

    @Test public void triggerOrientationEventLeavesAForbiddenOrientation( ) {
        BrainlibActivity activity = start( );
        activity.oel.onOrientationChanged( 0 );
        assertEquals( 0, activity.currentOrientation );

        // Once portrait is disallowed, TriggerOrientationEvent, run through the main looper, moves
        // the activity from portrait to landscape.
        ShadowOSView.portraitAllowed = false;
        OSView.TriggerOrientationEvent( );
        shadowOf( Looper.getMainLooper( ) ).idle( );
        assertEquals( 3, activity.currentOrientation );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation( ) );
    }
}
