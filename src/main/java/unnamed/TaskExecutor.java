package unnamed;

/**
 * Runs a RetryDispatcher's tasks.
 */
public interface TaskExecutor {
    void submit(Runnable task);
}
