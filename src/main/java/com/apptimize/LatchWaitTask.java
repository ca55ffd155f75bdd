package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends Task {

    final CountDownLatch val$latch;
    final PostManager this$1;

    LatchWaitTask(PostManager postmanager, CountDownLatch countdownlatch) {
        super();
        this$1 = postmanager;
        val$latch = countdownlatch;
    }

    @Override
    public void run() {
        try {
            PostManager.checkThread(this$1);
            val$latch.await(1L, TimeUnit.SECONDS);
            this$1.latch.compareAndSet(val$latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
