package com.elmerio.jiaoyou.util;

import com.elmerio.jiaoyou.F;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared worker pool every Runnable of the app runs on.
 */
public class ThreadUtil {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(F.THREAD_SIZE);

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
