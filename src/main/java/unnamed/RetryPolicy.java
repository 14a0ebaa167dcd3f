package unnamed;

/**
 * How often and how far apart attempts are made; attempts counts those begun.
 */
public final class RetryPolicy {
    public final int maxAttempts;
    public final long delayMillis;
    public int attempts;

    public RetryPolicy(int maxAttempts, long delayMillis) {
        this.maxAttempts = maxAttempts;
        this.delayMillis = delayMillis;
    }
}
