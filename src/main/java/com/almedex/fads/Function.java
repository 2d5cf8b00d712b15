/*
 * Callback taking one boolean result, such as whether all started networks became ready.
 */
package com.almedex.fads;

public interface Function {
    void invoke(boolean value);
}
