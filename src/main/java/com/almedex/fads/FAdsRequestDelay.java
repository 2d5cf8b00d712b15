package com.almedex.fads;

/**
 * Retry delays after failed loads: walks the configured array and stays on its last value; the
 * default when there is no array.
 */
public class FAdsRequestDelay {

    private final long defaultDelay;
    private final long[] delays;
    private int index = 0;

    public FAdsRequestDelay(long defaultMs, long[] delaysMs) {
        defaultDelay = Math.max(0, defaultMs);
        delays = delaysMs == null ? null : delaysMs.clone();
    }

    public synchronized long getDelay() {
        if (delays == null || delays.length == 0)
            return defaultDelay;
        long delay = delays[Math.min(index, delays.length - 1)];
        if (index < delays.length)
            index++;
        return Math.max(0, delay);
    }

    public synchronized void resetDelay() {
        index = 0;
    }
}
