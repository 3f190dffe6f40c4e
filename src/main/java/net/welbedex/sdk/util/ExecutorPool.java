/*
 * Groups the executors used for background and main-thread work. The public constructor builds a
 * single-thread I/O executor, a fixed pool of three threads and a main-looper executor, while the
 * package-private constructor lets tests inject their own.
 */
package net.welbedex.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 持有3个Executor
 * 1.单线程的后台Executor
 * 2.3个线程的线程池Executor
 * 3.主线程Executor
 */
public class ExecutorPool {

    private final Executor ioExecutor;
    private final Executor poolExecutor;
    private final Executor mainExecutor;

    /**
     * The I/O executor built here runs tasks one at a time in submission order, which LocalStore
     * relies on for ordering.
     */
    public ExecutorPool() {
        this(new SingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    @VisibleForTesting
    ExecutorPool(Executor ioExecutor, Executor poolExecutor, Executor mainExecutor) {
        this.ioExecutor = ioExecutor;
        this.poolExecutor = poolExecutor;
        this.mainExecutor = mainExecutor;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Posts each command to a Handler bound to the main looper, so commands run on the UI thread
     * in the order they were posted.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

}
