/*
 * Checks the zoom and crop helpers in com.selletra.zoom.util with worked numbers: the double-tap
 * cycle and its targets, mapping a value or a range from one span to another, the bitmap pixels
 * under a selection, and the parent size picked from layout constraints.
 */
package com.selletra.zoom

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import com.selletra.zoom.util.calculateFraction
import com.selletra.zoom.util.calculateZoom
import com.selletra.zoom.util.getCropRect
import com.selletra.zoom.util.getNextZoomLevel
import com.selletra.zoom.util.getParentSize
import com.selletra.zoom.util.getScaledBitmapRect
import com.selletra.zoom.util.lerp
import com.selletra.zoom.util.scale
import org.junit.Assert.assertEquals
import org.junit.Test

class ZoomUtilTest {

    @Test
    fun calculateZoomCyclesCapsAtThreeAndKeepsTheInitialZoom() {
        // At the minimum zoom 1, Min goes to Mid at 2; the maximum 5 plays no part yet.
        assertEquals(ZoomLevel.Mid to 2f, calculateZoom(ZoomLevel.Min, 1f, 1f, 5f))
        // Mid goes to Max at 3, not at the allowed 5.
        assertEquals(ZoomLevel.Max to 3f, calculateZoom(ZoomLevel.Mid, 2f, 1f, 5f))
        // With a maximum of 2.5, the step to Max stops at 2.5.
        assertEquals(ZoomLevel.Max to 2.5f, calculateZoom(ZoomLevel.Mid, 2f, 1f, 2.5f))
        assertEquals(ZoomLevel.Min to 1f, calculateZoom(ZoomLevel.Max, 3f, 1f, 5f))
        // Not at the minimum: Min -> Mid keeps the zoom; at the minimum, Max -> Min keeps it too.
        assertEquals(ZoomLevel.Mid to 1.7f, calculateZoom(ZoomLevel.Min, 1.7f, 1f, 5f))
        assertEquals(ZoomLevel.Min to 1f, calculateZoom(ZoomLevel.Max, 1f, 1f, 5f))
        assertEquals(
            listOf(ZoomLevel.Mid, ZoomLevel.Max, ZoomLevel.Min),
            listOf(ZoomLevel.Min, ZoomLevel.Mid, ZoomLevel.Max).map { getNextZoomLevel(it) }
        )
    }

    @Test
    fun scaleMapsBetweenRangesAndClamps() {
        // 5 is halfway through 0..10, so it lands halfway through 100..200: 100 + 0.5 * 100 = 150.
        assertEquals(150f, scale(0f, 10f, 5f, 100f, 200f))
        // 50 lies past the end of 0..10 and is held at the top of the target, 200.
        assertEquals(200f, scale(0f, 10f, 50f, 100f, 200f))
        // A start equal to the end gives a fraction of 0 instead of dividing by zero.
        assertEquals(0f, calculateFraction(3f, 3f, 7f))
        assertEquals(0f, calculateFraction(0f, 10f, -5f))
        // Each end maps on its own: 2 gives 120 and 8 gives 180.
        assertEquals(120f..180f, scale(0f, 10f, 2f..8f, 100f, 200f))
        assertEquals(7.5f, lerp(5f, 10f, 0.5f))
    }

    @Test
    fun cropRectIsInBitmapPixelsAndClampedInside() {
        val selection = Rect(0f, 0f, 500f, 500f)
        // A 2000 px bitmap in a 1000 px view gives 2 bitmap pixels per view pixel; at zoom 2 the
        // 500 px selection covers 250 view pixels of content, so 500 bitmap pixels.
        assertEquals(IntRect(IntOffset(0, 0), IntSize(500, 500)), getCropRect(2000, 2000, 1000f, 1000f, Offset.Zero, 2f, selection))
        val panned = getCropRect(2000, 2000, 1000f, 1000f, Offset(900f, -50f), 2f, selection)
        // The pan would push the rect outside the bitmap, so x stops at 1500, where the 500 px
        // rect ends at the bitmap's edge of 2000, and y stops at 0.
        assertEquals(IntRect(IntOffset(1500, 0), IntSize(500, 500)), panned)
    }

    @Test
    fun scaledBitmapRectFollowsTheWorkedExample() {
        // A 1000 px bitmap drawn at 2000 px in a 1000 px parent shows half of each side: a 500 px
        // square starting at 250.
        assertEquals(IntRect(IntOffset(250, 250), IntSize(500, 500)), getScaledBitmapRect(1000, 1000, 2000f, 2000f, 1000, 1000))
        // Drawn at 500 px, it fits in the parent, so the whole bitmap is the answer.
        assertEquals(IntRect(IntOffset(0, 0), IntSize(1000, 1000)), getScaledBitmapRect(1000, 1000, 500f, 500f, 1000, 1000))
    }

    /**
     * A scope where only the constraints carry values; the Dp sizes are unspecified and the
     * modifiers come back unchanged.
     */
    private fun scope(constraints: Constraints) = object : BoxWithConstraintsScope, BoxScope {
        override val constraints = constraints
        override val minWidth get() = Dp.Unspecified
        override val maxWidth get() = Dp.Unspecified
        override val minHeight get() = Dp.Unspecified
        override val maxHeight get() = Dp.Unspecified
        override fun Modifier.align(alignment: Alignment) = this
        override fun Modifier.matchParentSize() = this
    }

    @Test
    fun parentSizeTakesBoundedConstraintsElseTheBitmap() {
        // Bounded constraints give their maximum, whatever the bitmap's size.
        assertEquals(IntSize(300, 200), scope(Constraints(maxWidth = 300, maxHeight = 200)).getParentSize(800, 600))
        // Unbounded constraints fall back to the bitmap's 800 x 600.
        assertEquals(IntSize(800, 600), scope(Constraints(minWidth = 100, minHeight = 100)).getParentSize(800, 600))
        // The fallback never goes under the minimum, so the width 800 rises to 900.
        assertEquals(IntSize(900, 600), scope(Constraints(minWidth = 900)).getParentSize(800, 600))
    }
}
