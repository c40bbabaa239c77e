/*
 * Runs wear requests off the caller's thread on one shared cached thread pool. The pool starts a
 * new thread when none is idle, so a blocking request does not wait behind another.
 */
package fr.calnevia.campanile.wear;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class WearRequestManager {
    private static WearRequestManager sInstance = new WearRequestManager();
    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private final ExecutorService mExecutorService;

    private WearRequestManager() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    public static void execute(Runnable runnable) {
        sInstance.mExecutorService.execute(runnable);
    }

}
