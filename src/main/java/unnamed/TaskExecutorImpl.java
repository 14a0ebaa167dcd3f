package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs each task at once, one at a time.
 */
public final class TaskExecutorImpl implements TaskExecutor {
    private final ReentrantLock lock = new ReentrantLock();

    /** Runs task under the lock; RetryException when another thread holds it. */
    @Override
    public void submit(Runnable task) {
        if (!lock.tryLock()) throw new RetryException("Another task is running.");
        try {
            task.run();
        } finally {
            lock.unlock();
        }
    }
}
