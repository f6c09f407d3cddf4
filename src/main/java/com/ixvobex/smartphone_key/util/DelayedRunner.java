package com.ixvobex.smartphone_key.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Holds at most one pending task, run on the main thread after its delay. schedule replaces the
 * pending task, so a step that arms a new timeout drops the previous one, and cancel drops it
 * without running it.
 */
public final class DelayedRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        cancel();
        pending = task;
        handler.postDelayed(task, unit.toMillis(delay));
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
