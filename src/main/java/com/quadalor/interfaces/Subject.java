/*
 * Holds a list of observers and offers one notify method for each kind of change. Subclasses call
 * the protected notify methods, and each observer is called in the order it was attached.
 */
package com.quadalor.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans DataModel changes out to its Observers, as BLESubject does for BLEObservers.
 */
public class Subject {
    private List<Observer> observers = new ArrayList<>();

    public void attach(Observer observer) {
        for (Observer mObserver : observers) {
            // Compares by reference, so attaching the same observer twice keeps one entry.
            if (mObserver != null && mObserver == observer) {
                return;
            }
        }
        observers.add(observer);
    }

    public void detach(Observer observer) {
        // Removes by equals, and an observer that is not attached is ignored.
        observers.remove(observer);
    }

    protected void notifyObserversOfLampInfoUpdate() {
        // Observers must not attach or detach during these loops, or the ArrayList iterator throws
        // ConcurrentModificationException.
        for (Observer observer : observers) {
            observer.onLampInfoUpdate();
        }
    }

    protected void notifyObserversOfCollectColorUpdate() {
        for (Observer observer : observers) {
            observer.onCollectColorUpdate();
        }
    }

    protected void notifyObserversOfSelectLampChange() {
        for (Observer observer : observers) {
            observer.onSelectLampChange();
        }
    }
}
