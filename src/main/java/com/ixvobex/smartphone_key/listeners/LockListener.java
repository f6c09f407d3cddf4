package com.ixvobex.smartphone_key.listeners;

import com.ixvobex.smartphone_key.OpenResult;

/**
 * Progress and outcome of one open attempt: a lock was found, then either opened or failed.
 */
public interface LockListener {
    void onDeviceFound();

    void onLockOpened(OpenResult result);

    void onFailure(OpenResult result);
}
