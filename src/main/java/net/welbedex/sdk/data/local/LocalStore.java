/*
 * Runs user-record reads and writes through a UserDao on the I/O executor from ExecutorPool, so
 * database work stays off the calling thread. Reads pass their result back through a callback that
 * is posted to the main executor, so callbacks run on the main thread. Writes give no completion
 * signal. With the default ExecutorPool the I/O executor is single-threaded, so tasks queued by
 * this store run in the order they were submitted, and a save followed by a load sees the saved
 * row.
 */
package net.welbedex.sdk.data.local;

import android.support.annotation.NonNull;

import java.util.List;

import net.welbedex.sdk.util.ExecutorPool;

/**
 * 本地数据存取
 */
public class LocalStore {

    /**
     * Receives a single lookup result; onEmpty is called instead of onLoaded when the DAO returns
     * null for the id.
     */
    public interface EntryCallback {
        void onLoaded(UserEntity entry);
        void onEmpty();
    }

    /**
     * onEmpty is called when the DAO returns an empty list, so onLoaded never receives an empty
     * list.
     */
    public interface ListCallback {
        void onLoaded(List<UserEntity> entries);
        void onEmpty();
    }

    private static volatile LocalStore instance;
    private ExecutorPool executors;
    private UserDao dao;

    private LocalStore(@NonNull ExecutorPool executorPool, @NonNull UserDao userDao) {
        executors = executorPool;
        dao = userDao;
    }

    /**
     * Lazy singleton with double-checked locking; volatile on instance makes the fully built
     * object visible to other threads. Only the first call's executor pool and DAO are kept, and
     * later calls return the same store whatever they pass.
     */
    public static LocalStore getInstance(@NonNull ExecutorPool executorPool, @NonNull UserDao userDao) {
        if (instance == null) {
            synchronized (LocalStore.class) {
                if (instance == null) {
                    instance = new LocalStore(executorPool, userDao);
                }
            }
        }
        return instance;
    }

    /**
     * Looks the id up on the I/O thread, then posts the null check to the main executor so the
     * callback runs on the main thread.
     */
    public void loadRecord(@NonNull final String id, @NonNull final EntryCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final UserEntity entry = dao.findById(id);
                executors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (entry != null) {
                            callback.onLoaded(entry);
                        } else {
                            callback.onEmpty();
                        }
                    }
                });

            }
        };
        executors.getIoExecutor().execute(task);
    }

    /**
     * Queued on the I/O executor; the caller learns nothing of when the insert finishes or whether
     * it fails.
     */
    public void saveRecord(@NonNull final UserEntity entry) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                dao.insert(entry);
            }
        };
        executors.getIoExecutor().execute(task);
    }

    public void loadAll(@NonNull final ListCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final List<UserEntity> list = dao.getAllUsers();
                executors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Relies on getAllUsers returning a non-null list; an empty list is routed
                        // to onEmpty.
                        if (list.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(list);
                        }
                    }
                });
            }
        };
        executors.getIoExecutor().execute(task);
    }

    /**
     * Like saveRecord, delete and update below are queued behind any earlier task on the I/O
     * executor and report no result.
     */
    public void deleteRecord(@NonNull final UserEntity entry) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                dao.delete(entry);
            }
        };
        executors.getIoExecutor().execute(task);
    }

    public void updateRecord(@NonNull final UserEntity entry) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                dao.update(entry);
            }
        };
        executors.getIoExecutor().execute(task);
    }

}
