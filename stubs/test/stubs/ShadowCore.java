// Stand-in for the game's native library (libBrainlibApp): which store the build is for, and the
// memory warnings it got.
package stubs;

import com.garnolia.brainlib.core_android.Core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( value = Core.class, isInAndroidSdk = false )
public class ShadowCore {
    public static boolean amazon = false;
    public static int memoryWarnings = 0;

    @Implementation protected static boolean IsAmazon( ) {
        return amazon;
    }

    @Implementation protected static void fireMemoryWarning( ) {
        memoryWarnings++;
    }
}
