/*
 * Cycles zoom levels Min → Mid → Max → Min: calculateZoom returns the next level with its zoom
 * value, getNextZoomLevel returns only the level in the same order, and update copies a ZoomState
 * onto a graphics layer.
 */
package com.selletra.zoom.util

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.selletra.zoom.ZoomLevel
import com.selletra.zoom.ZoomState

fun calculateZoom(
    zoomLevel: ZoomLevel,
    initial: Float,
    min: Float,
    max: Float
): Pair<ZoomLevel, Float> {
    val nextZoomLevel: ZoomLevel
    var nextZoom: Float = initial

    when (zoomLevel) {
        ZoomLevel.Mid -> {
            nextZoomLevel = ZoomLevel.Max
            // Max zoom is capped at 3; e.g. min 1, max 5 gives a Mid zoom of (1 + 3) / 2 = 2 and a
            // Max zoom of 3.
            nextZoom = max.coerceAtMost(3f)
        }

        ZoomLevel.Max -> {
            nextZoomLevel = ZoomLevel.Min
            // If min already equals initial, the zoom stays at initial.
            if (min != initial) {
                nextZoom = min
            }
        }

        else -> {
            nextZoomLevel = ZoomLevel.Mid
            // Only moves to the middle zoom when currently at minimum zoom
            if (min == initial) {
                nextZoom = (min + max.coerceAtMost(3f)) / 2
            }
        }
    }

    return Pair(nextZoomLevel, nextZoom)
}

fun getNextZoomLevel(zoomLevel: ZoomLevel): ZoomLevel {
    return when (zoomLevel) {
        ZoomLevel.Mid -> {
            ZoomLevel.Max
        }

        ZoomLevel.Max -> {
            ZoomLevel.Min
        }

        else -> {
            ZoomLevel.Mid
        }
    }
}

/**
 * Updates scale, translation and rotation of this [GraphicsLayerScope] based on [ZoomState]
 */
fun GraphicsLayerScope.update(zoomState: ZoomState) {
    // The same zoom goes to both axes, so the aspect ratio is kept.
    scaleX = zoomState.zoom
    scaleY = zoomState.zoom
    translationX = zoomState.pan.x
    translationY = zoomState.pan.y
    rotationZ = zoomState.rotation
}
