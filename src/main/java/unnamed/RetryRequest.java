package unnamed;

/**
 * Work to run once online; it throws RetryException to be tried again.
 */
public final class RetryRequest {
    public final Runnable work;

    public RetryRequest(Runnable work) {
        this.work = work;
    }
}
