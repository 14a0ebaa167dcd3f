package unnamed;

/**
 * Told of an attempt that did not go through; attempt is the number of the next one.
 */
public interface RetryListener {
    void onFailed(RetryRequest request, int attempt, boolean offline);
}
