package com.selletra.zoom.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

/**
 * Get cropping [IntRect] region based on original pixels
 *
 * @param bitmapWidth pixel width of image
 * @param bitmapHeight pixel height of image
 * @param containerWidth pixel width of container image is placed in
 * @param containerHeight pixel height of container image is placed in
 * @param pan translation (panning) under zoom
 * @param zoom zooming value
 * @param rectSelection [Rect] of the selected region in container bounds
 */
fun getCropRect(
    bitmapWidth: Int,
    bitmapHeight: Int,
    containerWidth: Float,
    containerHeight: Float,
    pan: Offset,
    zoom: Float,
    rectSelection: Rect
): IntRect {
    // Factors convert container pixels to bitmap pixels; e.g. bitmap 2000 in container 1000 gives
    // 2.
    val xScale = bitmapWidth / containerWidth
    val yScale = bitmapHeight / containerHeight

    // Dividing by zoom turns the on-screen selection into unzoomed size. A 500-wide selection at
    // zoom 2 and scale 2 covers 500 bitmap pixels.
    val rectWidth = (rectSelection.width * xScale / zoom).coerceIn(0f, bitmapWidth.toFloat())
    val rectHeight = (rectSelection.height * yScale / zoom).coerceIn(0f, bitmapHeight.toFloat())

    // Upper bound bitmapWidth - rectWidth keeps cropX + width inside the bitmap.
    val cropX = ((pan.x + rectSelection.left / zoom) * xScale).coerceIn(0f, bitmapWidth - rectWidth)
    val cropY = ((pan.y + rectSelection.top / zoom) * yScale).coerceIn(0f, bitmapHeight - rectHeight)

    val offset = IntOffset(cropX.toInt(), cropY.toInt())
    val size = IntSize(rectWidth.toInt(), rectHeight.toInt())

    return IntRect(offset, size)
}
