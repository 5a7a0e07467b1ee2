// Stand-in for the game's native library (libBrainlibApp): the orientations the game allows.
package stubs;

import com.garnolia.brainlib.core_android.OSView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( value = OSView.class, isInAndroidSdk = false )
public class ShadowOSView {
    public static boolean landscapeAllowed = true;
    public static boolean portraitAllowed = true;

    @Implementation protected static boolean shouldRotateToOrientation( boolean landscape ) {
        return landscape ? landscapeAllowed : portraitAllowed;
    }
}
