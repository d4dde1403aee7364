package display

import android.content.Context
import android.util.DisplayMetrics

/** The display's size and density as the analytics device info reports them. */
object ResolutionHelper {
    /** The size in pixels, such as "1920x1080". */
    @JvmStatic
    fun getValue(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    /** The density bucket, such as "xhdpi". */
    @JvmStatic
    fun getDpiString(context: Context): String = when (context.resources.displayMetrics.densityDpi) {
        in 0..DisplayMetrics.DENSITY_LOW -> "ldpi"
        in 0..DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
        in 0..DisplayMetrics.DENSITY_HIGH -> "hdpi"
        in 0..DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
        in 0..DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
        else -> "xxxhdpi"
    }
}
