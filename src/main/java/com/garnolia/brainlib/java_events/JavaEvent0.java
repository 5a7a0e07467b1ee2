/*
 * A plain list of listeners with add and invoke only; nothing is ever removed.
 */
package com.garnolia.brainlib.java_events;

import java.util.ArrayList;
import java.util.List;

/**
 * An event without arguments. Listeners are called in the order they were added.
 */
public class JavaEvent0 {
    public interface Listener {
        void OnEvent( );
    }

    private final List < Listener > listeners = new ArrayList <>( );

    public void AddListener( Listener listener ) {
        listeners.add( listener );
    }

    public void Invoke( ) {
        for( Listener listener : listeners ) {
            // An exception thrown by one listener ends the loop, so later listeners do not run.
            listener.OnEvent( );
        }
    }
}
