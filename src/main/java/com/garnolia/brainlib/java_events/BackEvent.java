/*
 * Keeps back-press listeners in insertion order; Invoke asks them in turn, so after a veto the
 * later listeners are never called.
 */
package com.garnolia.brainlib.java_events;

import java.util.ArrayList;
import java.util.List;

/**
 * The back key event. Each listener answers whether the back press may go on: Invoke returns false
 * at the first listener that returns false, and true when all return true or there is none.
 */
public class BackEvent {
    public interface Listener {
        boolean OnBackPressed( );
    }

    /**
     * No removal and no duplicate check: a listener added twice is asked twice.
     */
    private final List < Listener > listeners = new ArrayList <>( );

    public void AddListener( Listener listener ) {
        listeners.add( listener );
    }

    public boolean Invoke( ) {
        for( Listener listener : listeners ) {
            if( !listener.OnBackPressed( ) ) {
                return false;
            }
        }
        return true;
    }
}
