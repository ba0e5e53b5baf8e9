/*
 * Crops a bitmap to a centred square and paints it as a circle, with an optional ring. transform
 * draws into a square bitmap from Glide's pool, sized by the source's shorter side, not by the
 * requested size. The cache key, equals and hashCode all use the same two fields, so Glide treats
 * transforms with equal border settings as the same.
 */
package com.dorritro.lib.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Crops an image to a circle with a [borderWidth] px ring of [borderColor]. */
class GlideCircleTransform(private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = minOf(toTransform.width, toTransform.height)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val radius = size / 2f
        val image = Paint(Paint.ANTI_ALIAS_FLAG)
        image.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(android.graphics.Matrix().apply {
                // Shifts the shader so the square's centre meets the source's centre: a 200x100
                // source gives size 100 and an offset of -50, 0, which keeps columns 50..149.
                setTranslate(-(toTransform.width - size) / 2f, -(toTransform.height - size) / 2f)
            })
        }
        canvas.drawCircle(radius, radius, radius - borderWidth, image)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.color = borderColor
            border.strokeWidth = borderWidth
            // The stroke is centred on radius - borderWidth/2, so with size 100 and border 4 the
            // ring spans radius 46..50 and just meets the image circle of radius 46.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, border)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideCircleTransform$borderWidth$borderColor".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleTransform && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = 31 * borderWidth.hashCode() + borderColor
}
