package unnamed;

/**
 * Counts an attempt as begun in its policy.
 */
public final class RetryCallback implements Runnable {
    public final RetryPolicy policy;
    public final int kind;

    public RetryCallback(RetryPolicy policy, int kind) {
        this.policy = policy;
        this.kind = kind;
    }

    @Override
    public void run() {
        policy.attempts++;
    }
}
