package unnamed

/** Answers a PDF preview with its [value], on the thread it is posted to. */
class PreviewResultPoster(val kind: Int, val callback: PreviewCallback, val value: Any?) : Runnable {
    override fun run() = callback.success(value)
}

/** Answers that a PDF preview failed, on the thread it is posted to. */
class PreviewErrorPoster(val callback: PreviewCallback, val kind: Int) : Runnable {
    override fun run() = callback.error("preview_failed", "This PDF page could not be shown.", null)
}
