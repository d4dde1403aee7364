package app.storage

/**
 * Plain string storage keyed by file name.
 */
interface FileStore
{
    /**
     * Reads a file and returns the file as a string.
     *
     * @param fileName - the name of the file to be read
     * @return String - the file content
     */
    fun readFile(fileName: String): String

    /**
     * Writes a file in the filesystem of the application
     *
     * @param fileName the name of the file to be written
     * @param data     the content of the file
     */
    fun writeFile(fileName: String, data: String)
}
