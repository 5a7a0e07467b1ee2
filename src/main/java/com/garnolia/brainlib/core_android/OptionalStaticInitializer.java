/*
 * Loads an optional class by name so that its static block runs, and treats the class being absent
 * as nothing to do.
 */
package com.garnolia.brainlib.core_android;

/**
 * Initialises com.garnolia.brainlib.core_android.StaticInitializer when the app ships one.
 */
final class OptionalStaticInitializer {
    private OptionalStaticInitializer( ) {
    }

    static void TryInitialize( ) {
        try {
            Class.forName( "com.garnolia.brainlib.core_android.StaticInitializer" );
        } catch( ClassNotFoundException e ) {
            // The app has no StaticInitializer.
        }
    }
}
