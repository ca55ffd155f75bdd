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
            PostManager._access$100(this$1);
            val$latch.await(1L, TimeUnit.SECONDS);
            PostManager._access$200(this$1).compareAndSet(val$latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
