package com.almedex.fads;

/**
 * The analytics service an event is meant for.
 */
public enum FAdsService {
    FIREBASE
}
