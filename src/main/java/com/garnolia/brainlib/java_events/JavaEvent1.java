/*
 * Same list-and-loop event as the no-argument one, with one typed value passed through.
 */
package com.garnolia.brainlib.java_events;

import java.util.ArrayList;
import java.util.List;

/**
 * An event with one argument. Listeners are called in the order they were added.
 */
public class JavaEvent1<T> {
    public interface Listener<T> {
        void OnEvent( T arg );
    }

    private final List < Listener<T> > listeners = new ArrayList <>( );

    public void AddListener( Listener<T> listener ) {
        listeners.add( listener );
    }

    public void Invoke( T arg ) {
        for( Listener<T> listener : listeners ) {
            // Every listener gets the same arg reference, null included; nothing here copies or
            // checks it.
            listener.OnEvent( arg );
        }
    }
}
