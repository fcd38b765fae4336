package com.selletra.zoom

import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import com.selletra.zoom.util.calculateZoom
import com.selletra.zoom.util.update
import kotlinx.coroutines.launch

/**
 * Zoomable container: a pinch zooms and pans [content]; a double tap steps the zoom level
 * Min -> Mid -> Max -> Min through calculateZoom and animates to the zoom it gives. One finger is
 * left to the content, so a list inside still scrolls.
 */
@Composable
fun AnimatedZoomLayout(
    modifier: Modifier = Modifier,
    minZoom: Float = 1f,
    maxZoom: Float = 3f,
    content: @Composable () -> Unit
) {
    val zoomState = remember { ZoomState() }
    var zoomLevel by remember { mutableStateOf(ZoomLevel.Min) }
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier
            .clipToBounds()
            .pointerInput(Unit) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        // The Initial pass sees a pinch before the content can take it as a scroll.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        if (event.changes.count { it.pressed } > 1) {
                            zoomState.zoom = (zoomState.zoom * event.calculateZoom()).coerceIn(minZoom, maxZoom)
                            zoomState.pan += event.calculatePan()
                            event.changes.forEach { it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                }
            }
            .pointerInput(Unit) {
                detectTapGestures(onDoubleTap = {
                    val (nextLevel, nextZoom) = calculateZoom(zoomLevel, zoomState.zoom, minZoom, maxZoom)
                    zoomLevel = nextLevel
                    coroutineScope.launch {
                        animate(zoomState.zoom, nextZoom) { value, _ -> zoomState.zoom = value }
                    }
                })
            }
            .graphicsLayer { update(zoomState) }
    ) {
        content()
    }
}
