package unnamed;

import android.content.Context;

/**
 * Runs retry requests while online; PdfPreviewTask (any kind but 0) decides each attempt, and
 * the listener schedules the next one.
 */
public final class RetryDispatcher {
    public final Context context;
    public final RetryPolicy policy;
    public final TaskExecutor executor = new TaskExecutorImpl();
    public final RetryListener listener = new RetryScheduler(this);

    public RetryDispatcher(Context context, RetryPolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    /** Runs the request's work now, under the executor's lock. */
    public void dispatch(RetryRequest request, int attempt) {
        executor.submit(request.work);
    }
}
