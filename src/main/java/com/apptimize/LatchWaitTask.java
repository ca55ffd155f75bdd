/*
 * Waits up to one second for a latch after the PostManager thread check, then clears
 * PostManager.latch if it still refers to this latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends Task {

    final CountDownLatch latch;
    final PostManager postManager;

    LatchWaitTask(PostManager postManager, CountDownLatch latch) {
        super();
        this.postManager = postManager;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            PostManager.checkThread(postManager);
            latch.await(1L, TimeUnit.SECONDS);
            // compareAndSet leaves a newer latch in place.
            postManager.latch.compareAndSet(latch, null);
        } catch (InterruptedException e) {
            // On interrupt, the flag is restored and the field is not cleared.
            Thread.currentThread().interrupt();
        }
    }
}
