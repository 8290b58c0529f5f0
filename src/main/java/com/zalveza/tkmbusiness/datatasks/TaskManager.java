package com.zalveza.tkmbusiness.datatasks;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool with one thread per available core.
 */
public final class TaskManager extends ThreadPoolExecutor {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    // Sets the amount of time an idle thread waits for a task before terminating (in seconds)
    private static final long KEEP_ALIVE_TIME = 1;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private static TaskManager instance = null;

    static {
        instance = new TaskManager();

    }

    private TaskManager() {
        super(
                NUMBER_OF_CORES,       // Initial pool size
                NUMBER_OF_CORES,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                new PriorityBlockingQueue<Runnable>(NUMBER_OF_CORES, new Comparator<Runnable>() {
                    @Override
                    public int compare(Runnable lhs, Runnable rhs) {
                        int lPrio = ((DataTask) lhs).getPriority();
                        int rPrio = ((DataTask) rhs).getPriority();
                        // Descending order, so priority 10 runs before 5. Equal priorities have no
                        // FIFO guarantee.
                        return (lPrio < rPrio) ? 1 : (lPrio > rPrio) ? -1 : 0;
                    }
                }));

        // Core threads never time out. Since core size equals max size, KEEP_ALIVE_TIME has no
        // effect.
        this.allowCoreThreadTimeOut(false);
    }

    /**
     * @param fromSynchronizer is for increment / decrement in taskInProgress counter (TaskInProgressUtils util)
     */
    public static void start(DataTask task, int priority, DataTask.DataStrategy strategy, boolean fromSynchronizer) {
        task.setComeFromSynchronizer(fromSynchronizer);
        start(task, priority, strategy);
    }

    public static void start(DataTask task, int priority, DataTask.DataStrategy strategy) {
        // Priority must be set before execute, because the queue reads it on insertion. A later
        // change does not reorder a waiting task.
        task.setPriority(priority);
        task.setStrategy(strategy);
        instance.execute(task);
    }

    public static void start(DataTask task) {
        start(task, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST);
    }
}
