/*
 * Test-only class whose static block records that it has been initialised.
 */
package com.garnolia.brainlib.core_android;

/**
 * The optional class that OptionalStaticInitializer initialises when an app ships it.
 */
final class StaticInitializer {
    static {
        StartTest.staticInitializerRan = true;
    }
}
