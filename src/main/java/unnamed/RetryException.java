package unnamed;

/**
 * An attempt that could not run now and is to be tried again.
 */
public final class RetryException extends RuntimeException {
    public RetryException(String message) {
        super(message);
    }
}
