// Stand-in for the callkit plugin's CircleTransform, an image-loader transformation that crops a
// bitmap to a circle.
package com.hiennv.flutter_callkit_incoming.widgets

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import kotlin.math.min

class CircleTransform {
    fun key(): String = "circle"

    /** The largest centred circle of [source], transparent outside it; [source] is recycled. */
    fun transform(source: Bitmap): Bitmap {
        val size = min(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val radius = size / 2f
        Canvas(output).drawCircle(radius, radius, radius, paint)
        if (square !== source) square.recycle()
        source.recycle()
        return output
    }
}
