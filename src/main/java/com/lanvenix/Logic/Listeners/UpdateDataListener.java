/*
 * A callback with a single no-argument method, used to signal that data has changed.
 */
package com.lanvenix.Logic.Listeners;

public interface UpdateDataListener {
    void dataUpdateNotification();
}
