/*
 * Wraps a File as a storage key whose equality and hash code follow the wrapped file.
 */
package app.files

import java.io.File

class FileKey(val file: File) : StorageKey {

    override fun equals(other: Any?): Boolean {
        if (other is FileKey) {
            return file == other.file
        }
        return false
    }

    override fun hashCode(): Int = file.hashCode()
}
