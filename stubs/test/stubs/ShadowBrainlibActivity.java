// Stand-in for the game's native library (libBrainlibApp): its lifecycle hooks record, in order,
// which hook was called.
package stubs;

import com.garnolia.brainlib.core_android.BrainlibActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( value = BrainlibActivity.class, isInAndroidSdk = false )
public class ShadowBrainlibActivity extends ShadowNativeActivity {
    public static final List < String > hooks = new ArrayList <>( );

    @Implementation protected static void NativeOnCreate( Object activity, Object bundle ) {
        hooks.add( "NativeOnCreate" );
    }

    @Implementation protected static void NativeOnStart( Object activity ) {
        hooks.add( "NativeOnStart" );
    }

    @Implementation protected static void NativeOnResume( Object activity ) {
        hooks.add( "NativeOnResume" );
    }

    @Implementation protected static void NativeOnPause( Object activity ) {
        hooks.add( "NativeOnPause" );
    }

    @Implementation protected static void NativeOnStop( Object activity ) {
        hooks.add( "NativeOnStop" );
    }

    @Implementation protected static void NativeOnDestroy( Object activity ) {
        hooks.add( "NativeOnDestroy" );
    }

    @Implementation protected static void NativeOnSaveInstanceState( Object activity, Object bundle ) {
        hooks.add( "NativeOnSaveInstanceState" );
    }

    @Implementation protected static void NativeOnActivityResult( Object activity, int requestCode, int resultCode, Object data ) {
        hooks.add( "NativeOnActivityResult" );
    }
}
