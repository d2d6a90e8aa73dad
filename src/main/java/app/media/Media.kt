package app.media

import android.graphics.Bitmap
import android.graphics.Matrix

/** Short log calls of the Kotlin code, on top of [Logger]. */
fun logd(tag: String, message: String) = Logger.debug(tag, message)

fun logi(tag: String, message: String) = Logger.info(tag, message)

fun logw(tag: String, message: String) = Logger.warn(tag, message)

/** A new bitmap: [source] turned by [degrees] clockwise. */
fun rotate(source: Bitmap, degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
}

/** A new bitmap: [source] mirrored left-right when [flipX], top-bottom when [flipY]. */
fun flip(source: Bitmap, flipX: Boolean, flipY: Boolean): Bitmap {
    val matrix = Matrix().apply { preScale(if (flipX) -1f else 1f, if (flipY) -1f else 1f) }
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
}
