/*
 * Same list-and-loop event, carrying three independently typed values to each listener in
 * insertion order.
 */
package com.garnolia.brainlib.java_events;

import java.util.ArrayList;
import java.util.List;

/**
 * An event with three arguments. Listeners are called in the order they were added.
 */
public class JavaEvent3<A, B, C> {
    public interface Listener<A, B, C> {
        void OnEvent( A arg0, B arg1, C arg2 );
    }

    private final List < Listener<A, B, C> > listeners = new ArrayList <>( );

    public void AddListener( Listener<A, B, C> listener ) {
        listeners.add( listener );
    }

    public void Invoke( A arg0, B arg1, C arg2 ) {
        for( Listener<A, B, C> listener : listeners ) {
            // All three arguments reach every listener unchanged; an exception from one listener
            // stops the rest.
            listener.OnEvent( arg0, arg1, arg2 );
        }
    }
}
