/*
 * Maps floats between ranges: calculateFraction gives pos as a 0..1 fraction of the source range,
 * lerp places that fraction in the target range, and the range overload maps both ends.
 */
package com.selletra.zoom.util

import kotlin.ranges.ClosedFloatingPointRange

fun scale(
    start1: Float,
    end1: Float,
    pos: Float,
    start2: Float,
    end2: Float
): Float {
    return (lerp(start2, end2, calculateFraction(start1, end1, pos)))
}

fun scale(
    start1: Float,
    end1: Float,
    range: ClosedFloatingPointRange<Float>,
    start2: Float,
    end2: Float
): ClosedFloatingPointRange<Float> {
    return scale(start1, end1, range.start, start2, end2)..scale(
        start1,
        end1,
        range.endInclusive,
        start2,
        end2
    )
}

fun calculateFraction(start: Float, end: Float, pos: Float): Float {
    return ((pos - start) / (end - start)).let {
        // A zero-width source range yields 0 instead of NaN; e.g. scale(0, 10, 5, 100, 200) is
        // lerp(100, 200, 0.5) = 150.
        if ((end - start) == 0f) {
            0f
        } else {
            it
        }
    }.coerceIn(0f, 1f)
}

fun lerp(start: Float, end: Float, amount: Float): Float =
    (1 - amount) * start + amount * end
