/*
 * Delegates to Executors.newSingleThreadExecutor, so submitted tasks run one at a time in order. A
 * task that throws does not stop later ones, because that executor replaces a failed worker
 * thread.
 */
package net.welbedex.sdk.util;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 单线程顺序执行任务的Executor
 */
public class SingleThreadExecutor implements Executor {

    private final Executor executor;

    public SingleThreadExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
