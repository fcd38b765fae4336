/*
 * Sizes a bitmap for display: getParentSize picks the layout size from the incoming constraints,
 * and getScaledBitmapRect finds the bitmap pixel region visible through a box when the image is
 * drawn at imageWidth by imageHeight.
 */
package com.selletra.zoom.util

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

fun BoxWithConstraintsScope.getParentSize(bitmapWidth: Int, bitmapHeight: Int): IntSize {

    val hasBoundedDimensions =
        constraints.hasBoundedWidth && constraints.hasBoundedHeight

    val hasFixedDimensions = constraints.hasFixedWidth && constraints.hasFixedHeight


    // With bounded or fixed constraints the max size is used; otherwise the min size, grown to at
    // least the bitmap size.
    val width = if (hasBoundedDimensions || hasFixedDimensions) {
        constraints.maxWidth
    } else {
        constraints.minWidth.coerceAtLeast(bitmapWidth)
    }
    val height = if (hasBoundedDimensions || hasFixedDimensions) {
        constraints.maxHeight
    } else {
        constraints.minHeight.coerceAtLeast(bitmapHeight)
    }

    return IntSize(width = width, height = height)

}

fun getScaledBitmapRect(
    boxWidth: Int,
    boxHeight: Int,
    imageWidth: Float,
    imageHeight: Float,
    bitmapWidth: Int,
    bitmapHeight: Int
): IntRect {
    // Centers the visible region: bitmap 1000, image 2000, box 1000 gives xStart 250 and width
    // 500; an image smaller than the box clamps the offset to 0 and the size to the bitmap.
    val xStart = ((bitmapWidth * (imageWidth - boxWidth) / imageWidth) / 2f)
        .coerceAtLeast(0f)
        .toInt()


    val yStart = ((bitmapHeight * (imageHeight - boxHeight) / imageHeight) / 2f)
        .coerceAtLeast(0f)
        .toInt()


    return IntRect(
        offset = IntOffset(xStart, yStart),
        size = IntSize(
            width = (bitmapWidth * (boxWidth / imageWidth))
                .toInt()
                .coerceAtMost(bitmapWidth),
            height = (bitmapHeight * (boxHeight / imageHeight))
                .toInt()
                .coerceAtMost(bitmapHeight)
        )
    )
}
