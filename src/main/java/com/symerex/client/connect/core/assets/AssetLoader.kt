package com.symerex.client.connect.core.assets

import android.content.Context
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import com.symerex.client.connect.core.log.EventHub
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * Internal class providing access to local, internal data files.
 *
 * The files to be fetched must be in the following directory structure
 * /data/vendor/mobi/chameleon/assets/$file_name.file_extension
 */
class AssetLoader(context: Context) {
    /**
     * Asset updates hold the write lock and readers take the read lock. While an update holds the
     * write lock, reads return null instead of waiting.
     */
    private val fileLock = ReentrantReadWriteLock()
    private val updateLock = ReentrantLock()

    private fun logDebug(message: String?) {
        EventHub.getInstance().debug(TAG, message)
    }

    /**
     * Read local file as a string.
     *
     * @param fileName name to find local file
     * @return content string
     */
    fun loadFileAsString(fileName: String?): String? {
        // Line terminators are dropped by readLine and lines are joined with nothing between them,
        // so "a\nb" comes back as "ab".
        val super_dir = File(SUPER_DIR)
        var localFileObject: File? = null
        try {
            localFileObject = File(super_dir, fileName)
            val fc: (InputStream) -> String = {
                val buffered_reader = BufferedReader(InputStreamReader(it))
                    val sb = StringBuilder()

                    while (true) {
                        val line = buffered_reader.readLine() ?: break
                        sb.append(line)
                    }

                sb.toString()
            }
            return readFileLocked(localFileObject, fc)
        } catch (e: IOException) {
            // Returns null on IOException. It also returns null when the file is missing or an
            // update is in progress.
            EventHub.getInstance().error(TAG, "Failed to load file: ${fileName}with exception: $e")
            return null
        }
    }

    fun loadImageAsDrawable(fileName: String?): Drawable? {
        val super_dir = File(SUPER_DIR)
        val imageDir = File(super_dir, FILE_IMAGE_DIR)
        
        // Images are resolved under SUPER_DIR/images, not directly under SUPER_DIR.
        val localFileObject = File(imageDir, fileName)
        try {
            val fc: (InputStream) -> Drawable? = {
                Drawable.createFromStream(it, null)
            }
            return readFileLocked(localFileObject, fc)
        } catch (e: IOException) {
            EventHub.getInstance().error(TAG, "Failed to load file: $fileName with exception: $e")
            return null
        }
    }


    private fun <T> readFileLocked(file: File, block: (InputStream) -> T) : T? {
        logDebug("Attempting to read: ${file.path}")

        // Checked before taking the read lock, so a read during an update returns at once rather
        // than blocking until the update finishes.
        if (fileLock.isWriteLocked) {
            logDebug("Skipping file reading during asset update for file: $file")
            return null
        }

        var lock = fileLock.readLock()

        // Use withLock to ensure we unlock the file even if an exception is thrown and doesn't get
        // caught.
        lock.withLock {
            // The existence check runs under the read lock, so an update cannot swap the file
            // between the check and the open.
            if (!file.exists()) {
                logDebug("File not found: ${file.path}")
                return null
            }
            return FileInputStream(file).use { block.invoke(it) }
        }
    }

    /**
     * Read File as Json string and parse to data model
     *
     * @param file
     * @param type
     * @return Data model mapped by json
     */
    fun loadJsonFile(file: File, type: Class<*>): Any? {
        logDebug("Attempting to read: ${file.path}")
        var bufferedReader: BufferedReader? = null

        try {
            // Only opening the reader runs under the read lock. Gson parses the file after the
            // lock is released.
            val lock = fileLock.readLock()
            lock.withLock {
                bufferedReader = BufferedReader(InputStreamReader(FileInputStream(file)))
            }
        } catch (e: IOException) {
            EventHub.getInstance().error(TAG, "Failed to load file: ${file.name}with exception: $e")
            bufferedReader = null
        }

        // Null when the reader could not be opened. Otherwise Gson maps the JSON to the given
        // class.
        return bufferedReader?.use { Gson().fromJson<Any>(it, type) }
    }

    /** Reads the named JSON file of the assets directory as [type]; null when it can't be read. */
    fun <T> loadJsonFile(fileName: String, type: Class<T>): T? = type.cast(loadJsonFile(File(SUPER_DIR, fileName), type))

    fun fileExists(fileName: String): Boolean = File(SUPER_DIR, fileName).exists()

    companion object {
        private const val TAG = "AssetLoader"
        private const val SUPER_DIR = "/data/vendor/mobi/chameleon/assets"

        private const val FILE_IMAGE_DIR = "images"
    }
}
