/*
 * Callback through which ObserverUtils passes each notified action to every registered observer.
 */
package com.welrozo.fastcharging.batterysaver.data;

public interface ObserverInterface {
    void notifyAction(Object action);
}
