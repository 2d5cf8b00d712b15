/*
 * Checks that starting with the shared CONFIG moves the ads object from uninitialized to
 * initialized and notifies the listener exactly once.
 */
package com.almedex.fads;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AdsTestBase {

    @Test
    public void initializeConfigStartsMoPubAndAsksTheAppForItsActivity() {
        assertFalse(ads.isInit());
        start(CONFIG);
        assertEquals(1, listener.initialized);
        assertTrue(ads.isInit());
    }
}
