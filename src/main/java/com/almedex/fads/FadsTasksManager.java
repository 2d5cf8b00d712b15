package com.almedex.fads;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the module's file work.
 */
public class FadsTasksManager {

    private static FadsTasksManager instance;

    private HandlerThread thread;
    private Handler handler;

    private FadsTasksManager() {
    }

    public static synchronized FadsTasksManager getInstance() {
        if (instance == null)
            instance = new FadsTasksManager();
        return instance;
    }

    /**
     * Runs the task on the background thread, starting it if needed. Tasks run one at a time, in
     * the order given.
     */
    public synchronized void runInBackground(final Runnable task) {
        if (task == null)
            return;
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("FadsTasksManager");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An escaping exception would kill the thread (and the app).
                try {
                    task.run();
                } catch (Throwable t) {
                    FAdsUtils.writeLogs("FadsTasksManager task error: " + t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Ends the thread once the tasks already given have run; the next task starts a new one.
     */
    public synchronized void stopBackgroundThread() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
