package app.resources

import android.content.Context
import app.codec.TransformHolder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Vid
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.experimental.xor

class VidManager {
    private var context: Context? = null
    private val transformer = TransformHolder()
    class VidSelectionListener
    var listener: VidSelectionListener? = null

    /** The pub/sub listener config that AppManagerTasks.PubSubConfigTask hands over at start. */
    class PubSubConfig
    private var pubSubConfig: PubSubConfig? = null

    fun setContext(context: Context) {
        this.context = context
    }

    fun setListener(config: PubSubConfig) {
        pubSubConfig = config
    }

    /**
     * Subscribe to selection impulses.
     *
     * Note that this should always emit true, no new Vid will be emitted.
     */
    val selectionSubject = PublishSubject.create<Boolean>()

    /**
     * The decoded bytes are split into two groups. The shorter group is used in turn as a
     * repeating key for the longer one.
     */
    fun transformString(encoded: String) : String {
        // Decodes an obfuscated string: the transformed bytes are split alternately
        // into two halves and the first half is XORed with the second.
        val encodedBytes = transformer.transform.decode(encoded.encodeToByteArray())
        // For an odd length the first group gets the extra byte: 7 bytes give 4 and 3.
        val firstSize = encodedBytes.size - encodedBytes.size/2
        val secondSize = encodedBytes.size/2
        val first = ByteArray(firstSize)
        val second = ByteArray(secondSize)
        // Even indices go to the first group and odd ones to the second. Once the second group is
        // full, the rest go to the first. Nothing goes to the first group after it is full.
        encodedBytes.foldIndexed(Pair(0, 0)) { index, (f, s), byte ->
            when {
                (s == second.size || (index and 1) == 0 ) && f < first.size -> {
                    first[f] = byte
                    Pair(f + 1, s)
                }
                else -> {
                    second[s] = byte
                    Pair(f, s + 1)
                }
            }
        }

        // The key repeats by index: with 4 and 3 bytes, byte 3 uses key byte 0.
        val result = first.foldIndexed(mutableListOf<Byte>()) { i, list, byte ->
            list.add(byte.xor(second[i % second.size]))
            list
        }.let { list ->
            list.foldIndexed(ByteArray(list.size)) { i, array, byte ->
                array[i] = byte
                array
            }
        }

        // Bytes become text using Kotlin's default UTF-8 charset.
        return String(result)
    }

    /** Whether a vid has been chosen and saved, see [saveSelectedVid]. */
    fun isVidSelected(): Boolean = AppPreferences.getInstance().prefs.getBoolean("is_vid_selected", false)

    /** Forgets the saved vid, so a provider is chosen again. */
    fun reset() {
        AppPreferences.getInstance().editor.remove("vid_selected_data").putBoolean("is_vid_selected", false).apply()
    }

    companion object {
        @JvmStatic
        @Deprecated(message = "Can do this via the dependency chain")
        fun getInstance(): VidManager {
            return (AppManager.appDependencies as ConnectComponentImpl).appDependencies.vidManagerProvider.get()
        }

        @JvmStatic
        fun getSelectedVidName(): String? {
            val vid = AppPreferences.getInstance().selectedVid
            return if (vid != null && StringUtils.isNotEmpty(vid.display_name)) vid.display_name else null
        }

        @JvmStatic
        fun saveSelectedVid(vid: Vid?) {
            val preferences = AppPreferences.getInstance()
            // A null vid is serialized as-is. The "selected" flag below is set to true either way.
            val json = preferences.gson.toJson(vid)
            val editor = preferences.editor
            editor.putString("vid_selected_data", json)
            editor.apply()
            // A second editor is used, so data and flag are applied in two separate writes.
            val selectedEditor = AppPreferences.getInstance().editor
            selectedEditor.putBoolean("is_vid_selected", true)
            selectedEditor.apply()
        }
    }

}
