// Stand-in for the JNI helper library's NativeRunnable, which wraps a callback from native code.
// Here it wraps the Runnable it is given.
package com.jni_helper;

public class NativeRunnable implements Runnable {
    private final Runnable callback;

    public NativeRunnable( Runnable callback ) {
        this.callback = callback;
    }

    @Override public void run( ) {
        callback.run( );
    }
}
