/*
 * Maps each file operation onto java.io.File and Okio's File extensions, turning failed deletes
 * and renames into IOException.
 */
package io.filesystem

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okio.Sink
import okio.Source
import okio.appendingSink
import okio.sink
import okio.source

/**
 * The stock FileSystem over java.io files.
 */
class DefaultFileSystem : FileSystem {
    override fun source(file: File): Source = file.source()

    override fun sink(file: File): Sink = try {
        file.sink()
    } catch (e: FileNotFoundException) {
        // A missing parent directory is created once, then the open is retried.
        file.parentFile.mkdirs()
        file.sink()
    }

    /**
     * Same single retry as sink, but writes go to the end of the file.
     */
    override fun appendingSink(file: File): Sink = try {
        file.appendingSink()
    } catch (e: FileNotFoundException) {
        file.parentFile.mkdirs()
        file.appendingSink()
    }

    override fun delete(file: File) {
        // A false result is ignored when the file is gone, so deleting a missing file succeeds.
        if (!file.delete() && file.exists()) throw IOException("failed to delete $file")
    }

    override fun exists(file: File): Boolean = file.exists()

    override fun size(file: File): Long = file.length()

    override fun move(source: File, target: File) {
        // The target is removed first; if the rename then fails, the old target is already lost.
        delete(target)
        if (!source.renameTo(target)) throw IOException("failed to rename $source to $target")
    }

    override fun deleteContents(directory: File) {
        val files = directory.listFiles() ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            // Subdirectories are emptied first, since File.delete fails on a non-empty directory.
            if (file.isDirectory) deleteContents(file)
            if (!file.delete()) throw IOException("failed to delete $file")
        }
    }
}
