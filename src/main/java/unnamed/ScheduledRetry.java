package unnamed;

/**
 * An attempt made while offline: hands the request to the listener for the next attempt.
 */
public final class ScheduledRetry implements Runnable {
    public final RetryDispatcher dispatcher;
    public final RetryRequest request;
    public final int attempt;

    public ScheduledRetry(RetryDispatcher dispatcher, RetryRequest request, int attempt) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        dispatcher.listener.onFailed(request, attempt + 1, true);
    }
}
