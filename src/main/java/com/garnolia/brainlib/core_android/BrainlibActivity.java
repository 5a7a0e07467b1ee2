/*
 * Hosts the native code as the single Android activity: it publishes itself as a static instance,
 * and forwards each lifecycle callback first to the framework, then to a Java event for listeners,
 * then to a native function. It also runs an orientation state machine in which a sensor listener
 * turns device angles into one of four orientation codes, asks native code whether portrait or
 * landscape is allowed, and requests the matching screen orientation. Back-key handling is gated
 * by a flag that onKeyDown sets and HandleBackPressed clears, so each key press allows one back
 * dispatch.
 */
package com.garnolia.brainlib.core_android;

import android.Manifest;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.garnolia.brainlib.eventLogger_android.EventLoggerService;
import com.garnolia.brainlib.java_events.BackEvent;
import com.garnolia.brainlib.java_events.JavaEvent0;
import com.garnolia.brainlib.java_events.JavaEvent1;
import com.garnolia.brainlib.java_events.JavaEvent3;

public final class BrainlibActivity extends NativeActivity {
    /**
     * Holds the activity that was constructed most recently; Core, OSView, Telephony and the
     * static methods below reach the activity through it.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    static final int RequestID_Default = 1;
    private static final String TAG = "BrainlibActivity";
    /**
     * Angle in degrees that the device must turn away from the current orientation before a new
     * orientation is computed.
     */
    private static final int differenceThreshold = 75;
    public static BrainlibActivity instance;

    /**
     * Java-side listener events, each invoked from the matching override after the framework call
     * and before the native call.
     */
    public JavaEvent0 onStart = new JavaEvent0( );
    public JavaEvent0 onStop = new JavaEvent0( );
    public JavaEvent1<Bundle> onCreate = new JavaEvent1<Bundle>( );
    public JavaEvent0 onDestroy = new JavaEvent0( );
    public JavaEvent0 onResume = new JavaEvent0( );
    public JavaEvent0 onPause = new JavaEvent0( );
    public JavaEvent1<Bundle> onSaveInstanceState = new JavaEvent1<Bundle>( );
    public JavaEvent3<Integer, Integer, Intent> onActivityResult = new JavaEvent3<Integer, Integer, Intent>( );
    public BackEvent onBackPressed = new BackEvent( );
    OrientationEventListener oel;
    /*
     * 0==portrait
     * 1==landscape_right
     * 2==upside down
     * 3==landscape_left
     * -1==uninitialized
     */
    int currentOrientation;
    /**
     * True when the device's natural (rotation 0) orientation is landscape; onOrientationChanged
     * then shifts sensor-derived codes by 3.
     */
    private boolean neutralOrientationIsLandscape;
    private boolean mResolvingError = false;
    /**
     * Set by onKeyDown and cleared by HandleBackPressed, so a back request is passed to listeners
     * only after a key press has happened.
     */
    private boolean shouldHandleInput = false;

    /**
     * Sets the static instance before loading the two native libraries in this order, so the
     * instance already exists while that loading and the initializer run.
     */
    public BrainlibActivity( ) {
        super( );
        BrainlibActivity.instance = this;
        System.loadLibrary( "JVMFetch" );
        System.loadLibrary( "BrainlibApp" );
        OptionalStaticInitializer.TryInitialize( );
    }

    public void keepScreenAwake( final boolean doKeepAwake ) {
        // Posts to the main looper because window flags are changed on the UI thread, while
        // callers such as Core.keepScreenAwake may run on any thread.
        final Handler mainHandler = new Handler( Looper.getMainLooper( ) );

        mainHandler.post( new Runnable( ) {
            @Override public void run( ) {
                Log.d( TAG, "keepScreenAwake()" + doKeepAwake );
                if( getWindow( ) == null ) {
                    Log.d( TAG, "null window in awake" );
                } else {
                    Log.d( TAG, "non-null window in awake" );
                }

                Log.d( TAG, "attempting to show toString()" );
                Log.d( TAG, "window description: " + getWindow( ).toString( ) );

                if( doKeepAwake ) {
                    getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                } else {
                    getWindow( ).clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                }
                Log.d( TAG, "after awake call 1" );
            }
        } );
    }

    /**
     * Acts only while currentOrientation is still -1: if the current configuration is portrait but
     * native code allows only landscape, it forces landscape and records code 3, and the reverse
     * case forces portrait and records code 0; if both or neither orientation is allowed, nothing
     * changes.
     */
    private void enforceValidOrientation( ) {
        //if current was unitialized (-1), we need to manually set the first one because onOrientationChanged() cannot be counted on
        if( currentOrientation == -1 ) {
            int orientation = this.getResources( ).getConfiguration( ).orientation;
            if( orientation == Configuration.ORIENTATION_PORTRAIT && !OSView.shouldRotateToOrientation( false ) && OSView.shouldRotateToOrientation( true ) ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                currentOrientation = 3;
            } else if( orientation == Configuration.ORIENTATION_LANDSCAPE && !OSView.shouldRotateToOrientation( true ) && OSView.shouldRotateToOrientation( false ) ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                currentOrientation = 0;
            }
        }
    }

    /**
     * Same check as enforceValidOrientation but only after initialization, so together the two
     * cover both states; OSView.TriggerOrientationEvent calls this on the UI thread so native code
     * can re-apply its allowed orientations.
     */
    public void TriggerOrientationEvent( ) {
        //once initialized, switch away from an orientation the game does not allow
        if( currentOrientation != -1 ) {
            int orientation = this.getResources( ).getConfiguration( ).orientation;
            if( orientation == Configuration.ORIENTATION_PORTRAIT && !OSView.shouldRotateToOrientation( false ) && OSView.shouldRotateToOrientation( true ) ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                currentOrientation = 3;
            } else if( orientation == Configuration.ORIENTATION_LANDSCAPE && !OSView.shouldRotateToOrientation( true ) && OSView.shouldRotateToOrientation( false ) ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                currentOrientation = 0;
            }
        }
    }

    /**
     * Truncating remainder whose sign follows x, for example customMod(-80, 360) is -80, so
     * callers must allow for negative results.
     */
    private int customMod( int x, int y ) {
        return x - ( x / y ) * y;
    }

    /**
     * On the listed device models the two landscape codes are swapped: 1 becomes (1+2)%4 = 3 and 3
     * becomes 1, while the even codes and -1 pass through unchanged.
     */
    private int adjustOrientation( int reportedOrientation ) {
        //workaround for some kindle fire models, whose landscape orientations get flipped
        String[] kindleBlackList = { "KFJWA", "KFJWI", "KFTT", "KFOT" };
        boolean shouldUseKindleFix = false;
        for( String modelName : kindleBlackList ) {
            if( modelName.equals( Build.MODEL ) ) {
                shouldUseKindleFix = true;
            }
        }

        if( shouldUseKindleFix ) {
            //landscape variant
            if( reportedOrientation % 2 == 1 ) {
                reportedOrientation += 2;
                reportedOrientation = reportedOrientation % 4;
            }
        }
        return reportedOrientation;
    }

    @Override protected void onCreate( Bundle savedInstanceState ) {
        Log.d( TAG, "onCreate()" );
        super.onCreate( savedInstanceState );
        EventLoggerService.onCreate( );

        // The configuration orientation combined with the display rotation reveals the device's
        // natural orientation: a landscape configuration at rotation 0 means the natural
        // orientation is landscape, and a landscape configuration at rotation 90 means it is
        // portrait.
        int screenOrientation = this.getResources( ).getConfiguration( ).orientation;
        boolean defaultOrientationIsLandscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        WindowManager manager = (WindowManager)BrainlibActivity.instance.getSystemService( Context.WINDOW_SERVICE );
        int rotation = manager.getDefaultDisplay( ).getRotation( );

        int rotationCompensation;
        switch( rotation ) {
            case Surface.ROTATION_90:
                rotationCompensation = 1;
                break;
            case Surface.ROTATION_180:
                rotationCompensation = 2;
                break;
            case Surface.ROTATION_270:
                rotationCompensation = 3;
                break;
            case Surface.ROTATION_0:
                rotationCompensation = 0;
                break;
            default:
                rotationCompensation = -1;
        }
        // An unknown rotation keeps -1, whose remainder by 2 is -1, so it counts as unrotated in
        // the XOR below.
        rotationCompensation = adjustOrientation( rotationCompensation );


        //if the neutral orientation is landscape, orientation enums get offset by 3
        neutralOrientationIsLandscape = defaultOrientationIsLandscape ^ ( rotationCompensation % 2 == 1 );

        // The Java event and the native create run before currentOrientation is reset and before
        // the sensor listener exists.
        onCreate.Invoke( savedInstanceState );
        NativeOnCreate( this, savedInstanceState );

        currentOrientation = -1; // start as uninitialized.

        oel = new OrientationEventListener( this ) {
            @Override public void onOrientationChanged( int orientation ) {
                boolean orientationEnabled = false;
                try {
                    int enabled = Settings.System
                        .getInt( BrainlibActivity.this.getContentResolver( ), Settings.System.ACCELEROMETER_ROTATION );
                    orientationEnabled = enabled == 1;
                } catch( Settings.SettingNotFoundException e ) {
                    orientationEnabled = true;
                }

                if( !orientationEnabled ) {
                    Log.d( "BrainlibActivty", "orientation not enabled!!!" );
                    return;
                }

                if( orientation != OrientationEventListener.ORIENTATION_UNKNOWN ) {
                    // Angle distance from the current orientation, folded into 0..180, for example
                    // with current 0 a reading of 350 gives |customMod(530, 360) - 180| = 10,
                    // while a reading of 100 gives 100, which is above the threshold.
                    int relative = orientation - ( currentOrientation * 90 );
                    int difference = Math.abs( customMod( relative + 180, 360 ) - 180 );
                    int adjustedOrientation;
                    if( ( difference > differenceThreshold || ( currentOrientation == -1 ) ) ) {
                        // Rounds the angle to the nearest quarter turn, for example (100 + 45) /
                        // 90 = 1, adds 3 for a device whose natural orientation is landscape,
                        // wraps to 0..3, and applies the device-model swap.
                        adjustedOrientation = adjustOrientation( ( ( ( orientation + 45 ) / 90 ) + ( neutralOrientationIsLandscape ? 3 : 0 ) ) % 4 );
                    } else {
                        adjustedOrientation = currentOrientation;
                    }

                    // Odd codes (1 and 3) are landscape and even codes are portrait.
                    boolean willBeLandscape = ( adjustedOrientation % 2 != 0 );

                    if( currentOrientation != adjustedOrientation ) {

                        // When native code forbids the target, the orientation is left as it is;
                        // enforceValidOrientation only acts if the state is still uninitialized.
                        if( !OSView.shouldRotateToOrientation( willBeLandscape ) ) {
                            enforceValidOrientation( );
                            return;
                        }
                        // Upside-down portrait (code 2) is accepted only on tablets; on other
                        // devices currentOrientation keeps its old value and the request below
                        // re-applies that old value.
                        if( adjustedOrientation != 2 || Core.getIsTablet( ) ) {
                            currentOrientation = adjustedOrientation;
                        }

                        // Requests unspecified first and then the concrete orientation chosen from
                        // the code, so each change goes through a fresh request.
                        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
                        if( currentOrientation == 0 ) {
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                        } else if( currentOrientation == 1 ) {
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
                        } else if( currentOrientation == 2 ) {
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
                        } else if( currentOrientation == 3 ) {
                            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                        } else {
                            enforceValidOrientation( );
                        }
                    }
                } else {
                    enforceValidOrientation( );
                }
            }
        };
        oel.enable( );
        // Sets a first valid orientation at once, since the listener may not report an angle right
        // away.
        enforceValidOrientation( );

        // Makes the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        RequestPermissions( );

    }

    private void RequestPermissions( ) {
        // Runtime permission requests exist only from API 23 on; on older versions the manifest
        // grants them at install time.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && GetPermissionsToRequest( ).length > 0 ) {
            ActivityCompat.requestPermissions( this, GetPermissionsToRequest( ), RequestID_Default );
        }
    }

    protected String[] GetPermissionsToRequest( ) {
        return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }

    @SuppressWarnings( "WeakerAccess" )
    static boolean isTablet( Context context ) {
        // True for the large and extra-large screen-size buckets; Core.getIsTablet makes the same
        // check on the stored context.
        return ( context.getResources( ).getConfiguration( ).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        onActivityResult.Invoke( requestCode, resultCode, data );

        NativeOnActivityResult( this, requestCode, resultCode, data );
    }

    @Override public void onStart( ) {
        Log.d( TAG, "onStart()" );
        super.onStart( );

        onStart.Invoke( );

        NativeOnStart( this );
    }

    /**
     * The sensor listener runs only between onResume and onPause, so it is re-enabled here and
     * disabled in onPause.
     */
    @Override public void onResume( ) {
        Log.d( TAG, "onResume()" );
        super.onResume( );
        oel.enable( );
        hideNavBar( );

        EventLoggerService.onResume( );
        onResume.Invoke( );

        NativeOnResume( this );
    }

    @Override public void onPause( ) {
        Log.d( TAG, "onPause()" );
        super.onPause( );
        oel.disable( );

        EventLoggerService.onPause( );
        onPause.Invoke( );

        NativeOnPause( this );
    }

    @Override public void onStop( ) {
        Log.d( TAG, "onStop()" );
        super.onStop( );

        onStop.Invoke( );
        NativeOnStop( this );
    }

    @Override public void onDestroy( ) {
        Log.d( TAG, "onDestroy()" );
        super.onDestroy( );

        onDestroy.Invoke( );

        NativeOnDestroy( this );
    }

    @Override protected void onSaveInstanceState( Bundle outState ) {
        Log.d( TAG, "onSaveInstanceState()" );
        super.onSaveInstanceState( outState );

        onSaveInstanceState.Invoke( outState );

        NativeOnSaveInstanceState( this, outState );
    }

    /**
     * Called from outside the activity through the static instance; it returns the listeners'
     * result when a key press is pending and true otherwise, and clears the flag so each key press
     * dispatches back at most once.
     */
    public static boolean HandleBackPressed( ) {
        Log.d( "BrainlibActivityJava", "HandleBackPressed()" );
        if( instance.shouldHandleInput ) {
            instance.shouldHandleInput = false;
            return instance.onBackPressed.Invoke( );
        }
        return true;
    }

    /**
     * Marks the splash screen to quit when it resumes, then finishes this activity.
     */
    public static void KillApp( ) {
        Log.d( "BrainlibActivityJava", "KillApp()" );
        SplashScreen.setQuitOnResume( );
        instance.finish( );
    }

    /**
     * Only records that a key was pressed; returning false leaves the event unconsumed.
     */
    @Override public boolean onKeyDown( int keyCode, KeyEvent event ) {
        shouldHandleInput = true;
        return false;
    }

    /**
     * Native counterparts of the lifecycle callbacks, each receiving this activity and, where the
     * callback has one, its Bundle or result data.
     */
    public static native void NativeOnResume( Object activity );

    public static native void NativeOnCreate( Object activity, Object bundle );

    public static native void NativeOnDestroy( Object activity );

    public static native void NativeOnSaveInstanceState( Object activity, Object bundle );

    private static native void NativeOnActivityResult( Object activity, int requestCode, int resultCode, Object data );

    public static native void NativeOnPause( Object activity );

    public static native void NativeOnStart( Object activity );

    public static native void NativeOnStop( Object activity );

    /**
     * Immersive sticky mode needs API 19; it is reapplied on resume and whenever the window
     * regains focus, because the system may show the navigation bar again.
     */
    private void hideNavBar( ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
           getWindow( ).getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        }
    }

    @Override public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        Log.d( TAG, "onWindowFocusChanged: " );
        if( hasFocus ) {
            hideNavBar( );
        }
    }


}
