/*
 * Checks with Robolectric that links built by DeepLinkUrls resolve, through the package manager's
 * matching of VIEW intents, to the expected activity class. It also checks that navigating to an
 * external content item whose id is such a link starts an activity with that link as its data.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import com.fortcollins.tv.platform.R
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.MainShellActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 46: links built by DeepLinkUrls open the screens the manifest gives them to. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobTest {

    /**
     * Returns the class name of the activity the manifest resolves the link to, or null if nothing
     * matches. CATEGORY_DEFAULT is added because an implicitly started VIEW intent carries it.
     */
    private fun handlerOf(url: String): String? = RuntimeEnvironment.getApplication().packageManager
        .resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_DEFAULT), 0)
        ?.activityInfo?.name

    @Test
    fun theHomeLinkOpensThePhoneHomeAndActionLinksTheShell() {
        assertEquals(MainActivity::class.java.name, handlerOf(DeepLinkUrls.homePath()))
        // The action link is the path_action string resource plus "/navigate", given to buildPath
        // together with "guide".
        val action = DeepLinkUrls.buildPath(RuntimeEnvironment.getApplication().getString(R.string.path_action) + "/navigate", "guide")
        assertEquals(MainShellActivity::class.java.name, handlerOf(action))
    }

    @Test
    fun anExternalItemLinkingToTheAppOpensItsScreenNotTheWebView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val item = ContentData().apply { dataType = ContentData.Type.EXTERNAL; contentId = DeepLinkUrls.homePath() }
        // The shadow activity records each intent it starts; the next one's data must be the home
        // link itself.
        DeepLinkUrls.navigateToContent(activity, item, null)
        assertEquals(DeepLinkUrls.homePath(), shadowOf(activity).nextStartedActivity.dataString)
    }
}
