// Stand-in for androidx.core's ContextCompat.checkSelfPermission (f) and
// ActivityCompat.requestPermissions (P), under the short name the app calls them by.
package unnamed

import android.app.Activity
import android.content.Context

object vl0 {
    @JvmStatic
    fun f(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    @JvmStatic
    fun P(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)
}
