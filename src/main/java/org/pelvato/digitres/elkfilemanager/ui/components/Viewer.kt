/*
 * Shows a PDF file as a zoomable, scrolling column of page images. The viewer opens a PdfRenderer
 * off the main thread and lists one item per page. Each item first looks in Coil's memory cache
 * for its page and, if it is missing, renders the page into a bitmap on a background job. A shared
 * mutex makes page renders run one at a time and makes closing the renderer wait for any render in
 * progress.
 */
package org.pelvato.digitres.elkfilemanager.ui.components

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.net.toFile
import coil.Coil
import coil.compose.rememberAsyncImagePainter
import coil.memory.MemoryCache
import coil.request.ImageRequest
import com.selletra.zoom.AnimatedZoomLayout
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Composable
fun Viewer(
    modifier: Modifier = Modifier,
    uri: Uri,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp)
) {
    val coroutineScope = rememberCoroutineScope()
    // Held for every page render and for closing the renderer, so a page is never open while
    // another renders or after the renderer is closed.
    val mutex = remember { Mutex() }
    val renderer by produceState<PdfRenderer?>(null, uri) {
        // Opened off the main thread; until it finishes, and for a file that can't be opened (not a
        // file uri, damaged, password-protected), the value is null and the list shows no pages.
        var opened: PdfRenderer? = null
        // Launched in the remembered scope, so the dispose block can join the open through the job
        // handle.
        val opening = coroutineScope.launch(Dispatchers.IO) {
            opened = try { PdfRenderer(ParcelFileDescriptor.open(uri.toFile(), ParcelFileDescriptor.MODE_READ_ONLY)) } catch (e: Exception) { null }
            value = opened
        }

        awaitDispose {
            // Not in the remembered scope, which is cancelled once the viewer leaves composition,
            // and after the open, so a renderer opened after disposal is closed too.
            CoroutineScope(Dispatchers.IO).launch {
                opening.join()
                mutex.withLock { opened?.close() }
            }
        }
    }

    val context = LocalContext.current
    val imageLoader = Coil.imageLoader(context)
    // Page jobs go in their own scope and are cancelled one by one when their item leaves
    // composition.
    val imageLoadingScope = rememberCoroutineScope()
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        val widthPx = with(density) { maxWidth.toPx().toInt() }
        // Each bitmap is the width of the layout and sqrt(2) times as tall. For example, a width
        // of 1080 px gives 1527 px, which matches the 1/sqrt(2) aspect ratio used for the page
        // boxes.
        val heightPx = (widthPx * sqrt(2.0)).toInt()

        // Stays 0 while the renderer is still opening or failed to open, so the list is empty
        // until then.
        val pageCount = remember(renderer) { derivedStateOf { renderer?.pageCount ?: 0 } }

        AnimatedZoomLayout {
            LazyColumn(verticalArrangement = verticalArrangement) {
                // The uri is part of each key, so items from another file never reuse this page's
                // remembered bitmap.
                items(pageCount.value, key = { index -> "$uri-$index"}) { index ->
                    val key = MemoryCache.Key("$uri-$index")
                    // A page already in the cache skips rendering and goes straight to the image
                    // branch.
                    val bitmap = remember { mutableStateOf(imageLoader.memoryCache?.get(key) as? Bitmap) }
                    if (bitmap.value == null) {
                        Loading(modifier = Modifier.fillMaxSize().background(Color.White).aspectRatio(1f / sqrt(2f)).fillMaxWidth())

                        DisposableEffect(uri, index) {
                            val job = imageLoadingScope.launch(Dispatchers.IO) {
                                val bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
                                mutex.withLock {
                                    println("Loading PDF $uri - page $index/${pageCount.value}")
                                    // Checked once the lock is held, so a page that scrolled away
                                    // while waiting for another render is not rendered.
                                    if (!isActive) return@launch

                                    try {
                                        // With no renderer, nothing is drawn but the blank bitmap
                                        // is still shown. A failing page open leaves the item
                                        // loading.
                                        renderer?.openPage(index)?.use { page ->
                                            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                        }
                                    } catch (e: Exception) {
                                        return@launch
                                    }
                                }
                                // Writing the state switches this item to the image branch, which
                                // disposes the effect and cancels the finished job.
                                bitmap.value = bmp
                            }

                            onDispose {
                                // Cancels the job when the item leaves composition, for example
                                // when it scrolls out of the list.
                                job.cancel()
                            }
                        }

                        Box(modifier = Modifier.background(Color.White).aspectRatio(1f / sqrt(2f)).fillMaxWidth())
                    } else {
                        // Uses the same memory-cache key that is looked up when the item is
                        // composed, so a later composition can find the page in Coil's cache.
                        val request = ImageRequest.Builder(context)
                            .size(widthPx, heightPx)
                            .memoryCacheKey(key)
                            .data(bitmap.value)
                            .build()

                        Image(
                            painter = rememberAsyncImagePainter(request),
                            contentDescription = "Page ${index + 1} of ${pageCount.value}",
                            modifier = Modifier.background(Color.White).aspectRatio(1f / sqrt(2f)).fillMaxWidth(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Centred progress spinner with a "Loading..." caption, filling the space the modifier allows.
 */
@Composable
fun Loading(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(modifier = Modifier.padding(bottom = 16.dp).size(100.dp))
        Text("Loading...", style = MaterialTheme.typography.subtitle1)
    }
}
