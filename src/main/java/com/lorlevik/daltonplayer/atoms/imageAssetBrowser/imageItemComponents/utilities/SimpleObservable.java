package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.utilities;

import androidx.core.util.Consumer;

import java.util.Observable;
import java.util.Observer;

/**
 * Replacement for LiveData that is not tied to the main thread.
 * This implementation provides a simple way to add Consumers (as opposed to Observer, or Binding factories, or LiveData)
 *
 * @param <T> - The type of observable objects
 */
public abstract class SimpleObservable<T> {


    // Internal Observable, so that Observable's own methods are not exposed through inheritance
    private final ChangingObservable mObservable = new ChangingObservable();

    /**
     * Add a consumer for this observable
     * @param consumer - The consumer to add.
     */
    public final void addConsumer(final Consumer<T> consumer) {
        // Each call wraps the consumer in a new Observer, so adding the same consumer twice
        // notifies it twice. The cast is unchecked, and only notifyObservers(T) keeps the value's
        // type right.
        final Observer internalObserver = (o, arg) -> {

            if (arg != null){
                consumer.accept((T) arg);
            } else {
                consumer.accept(null);
            }
        };
        mObservable.addObserver(internalObserver);
    }

    /**
     * Delete all observers of this Observable
     */
    protected final void deleteObservers(){
        mObservable.deleteObservers();
    }

    /**
     * Updates all observers consumers with the new notification (also auto updates the changed flag of the observable)
     * @param object - the new value to push to any consumers
     */
    protected final void notifyObservers(T object) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so the flag is set before every push.
        mObservable.setChanged();
        mObservable.notifyObservers(object);
    }

    // Don't leave this accessible to normal consumer, instead just be able to add a Consumer
    private static class ChangingObservable extends Observable{

        /**
         * Widened from protected to public so that the outer class can set the changed flag.
         */
        @Override
        public void setChanged(){
            super.setChanged();
        }
    }
}
