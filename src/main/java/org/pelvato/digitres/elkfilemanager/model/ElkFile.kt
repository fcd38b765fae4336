package org.pelvato.digitres.elkfilemanager.model

import java.io.File

/**
 * A row of the file list: the file, whether its checkbox shows, and whether it is checked.
 * Two entries are equal when they hold the same file, whatever their flags, so a selection never
 * holds a file twice.
 */
class ElkFile(
    val file: File,
    var showCheckBox: Boolean = false,
    var isItemSelected: Boolean = false
) {
    override fun equals(other: Any?): Boolean = other is ElkFile && other.file == file

    override fun hashCode(): Int = file.hashCode()
}
