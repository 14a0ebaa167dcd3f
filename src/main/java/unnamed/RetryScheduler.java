package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The dispatcher's listener: schedules the next attempt on the main looper after the policy's
 * delay, until the policy's attempts are used up.
 */
public final class RetryScheduler implements RetryListener {
    public final RetryDispatcher dispatcher;

    public RetryScheduler(RetryDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onFailed(RetryRequest request, int attempt, boolean offline) {
        if (attempt >= dispatcher.policy.maxAttempts) return;
        Runnable done = () -> { };
        new Handler(Looper.getMainLooper()).postDelayed(
                new PdfPreviewTask(dispatcher, request, attempt, done, 1), dispatcher.policy.delayMillis);
    }
}
