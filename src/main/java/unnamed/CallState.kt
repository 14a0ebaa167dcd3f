package unnamed

object CallState {
    /** True from "start" until "stop", or until a start fails. */
    @Volatile
    var active = false
}
