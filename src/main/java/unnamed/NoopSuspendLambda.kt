package unnamed

/** A suspending callback that ignores its [j00] argument. */
val noopSuspendLambda: suspend (j00) -> Unit = { }
