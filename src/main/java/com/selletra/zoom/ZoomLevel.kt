package com.selletra.zoom

/**
 * The steps a double tap moves through: Min -> Mid -> Max -> Min.
 */
enum class ZoomLevel {
    Min, Mid, Max
}
