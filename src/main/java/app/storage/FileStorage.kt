/*
 * Reads and writes whole text files in the app's private internal storage, using the application
 * context taken from AppManager.
 */
package app.storage

import android.content.Context

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub

import java.io.FileNotFoundException

class FileStorage : FileStore
{
    val context: Context = AppManager.appContext

    override fun readFile(fileName: String): String
    {
        var content = ""
        try
        {
            // use closes the stream even if reading fails.
            content = context.openFileInput(fileName).use()
            { it -> it.bufferedReader().readText() }
        }
        catch (e: Exception)
        {
            if (e is FileNotFoundException)
            {
                EventHub.getInstance().error("a", "File not found while trying to retrieve the file {}", fileName)
            }
            else
            {
                EventHub.getInstance().error("a", "Error occurred while trying to retrieve the file {}", fileName)
            }
        }
        // Any failure returns the empty string after logging, so callers cannot tell a missing
        // file from an empty one.
        return content
    }

    override fun writeFile(fileName: String, content: String)
    {
        // MODE_PRIVATE replaces any existing file with this content. Write errors are not caught
        // and reach the caller.
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use()
        { it -> it.write(content.toByteArray()) }
    }
}
