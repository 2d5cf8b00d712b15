/*
 * Callback with neither an argument nor a result, for plain notifications.
 */
package com.almedex.fads;

public interface FunctionCallback {
    void invoke();
}
