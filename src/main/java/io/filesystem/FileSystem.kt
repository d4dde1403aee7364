/*
 * Declares file operations on java.io.File that return okio sources and sinks, so callers can swap
 * implementations; open, write and append calls declare FileNotFoundException and delete declares
 * IOException.
 */
package io.filesystem

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okio.Source
import okio.Sink

interface FileSystem {
    @Throws(FileNotFoundException::class)
    fun source(file: File): Source

    @Throws(FileNotFoundException::class)
    fun sink(file: File): Sink

    @Throws(FileNotFoundException::class)
    fun appendingSink(file: File): Sink

    @Throws(IOException::class)
    fun delete(file: File)

    fun exists(file: File): Boolean

    fun size(file: File): Long

    fun move(source: File, target: File)

    fun deleteContents(directory: File)

    /**
     * DEFAULT is one shared instance, created when the companion object initialises.
     */
    companion object {
        @JvmField
        val DEFAULT: DefaultFileSystem = DefaultFileSystem()
    }
}
