/*
 * Keeps one shared instance whose observers sit in a copy-on-write list, so notifyObservers walks
 * a snapshot, and an observer may register or remove itself during a notification without a
 * ConcurrentModificationException.
 */
package com.welrozo.fastcharging.batterysaver.data;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each action to every registered observer; an observer registered twice is told once. */
public class ObserverUtils {
    private static final ObserverUtils instance = new ObserverUtils();
    private final CopyOnWriteArrayList<ObserverInterface> observers = new CopyOnWriteArrayList<>();

    public static ObserverUtils getInstance() {
        return instance;
    }

    public void registerObserver(ObserverInterface observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(ObserverInterface observer) {
        observers.remove(observer);
    }

    /**
     * Observers are called on the caller's thread, in the order they registered.
     */
    public void notifyObservers(Object action) {
        for (ObserverInterface observer : observers) {
            observer.notifyAction(action);
        }
    }
}
