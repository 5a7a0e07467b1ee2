/*
 * Drives the full launch chain in one test and checks the shared static state it leaves: Core's
 * context, the game's static instance, the optional initializer's flag, and the splash quit flag
 * that KillApp sets.
 */
package com.garnolia.brainlib.core_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the manifest's application, the launcher, the game activity;
 * then quits it.
 */
@RunWith( RobolectricTestRunner.class )
public class StartTest {
    /**
     * Written by the test-only StaticInitializer's static block; package-private so that class can
     * reach it.
     */
    static boolean staticInitializerRan = false;

    @Test public void startsFromTheManifestAndQuits( ) {
        android.app.Application app = RuntimeEnvironment.getApplication( );
        assertTrue( app instanceof BrainlibApplication );
        assertSame( app, Core.nativeActivityContext );

        ActivityController < SplashScreen > splash = Robolectric.buildActivity( SplashScreen.class ).setup( );
        Intent started = shadowOf( splash.get( ) ).getNextStartedActivity( );
        assertEquals( BrainlibActivity.class.getName( ), started.getComponent( ).getClassName( ) );

        BrainlibActivity game = Robolectric.buildActivity( BrainlibActivity.class, started ).setup( ).get( );
        assertSame( game, BrainlibActivity.instance );
        // Proves the optional initializer was loaded by the time the game activity was set up.
        assertTrue( staticInitializerRan );
        assertFalse( game.isFinishing( ) );

        // The splash is stopped first, so its later resume is what finishes it, not KillApp
        // itself.
        splash.pause( ).stop( );
        BrainlibActivity.KillApp( );
        assertTrue( game.isFinishing( ) );
        assertFalse( splash.get( ).isFinishing( ) );
        splash.restart( ).start( ).resume( );
        assertTrue( splash.get( ).isFinishing( ) );
    }
}
