package com.symerex.client.connect.mobile.shows

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.BaseContentFragment
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.movies.MoviesFragment
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import com.symerex.client.connect.core.JobTestSupport
import org.junit.Test
import okhttp3.mockwebserver.MockResponse
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Job 27: the Shows and Movies tabs of the main screen show the search back end's titles in their grids. */
@RunWith(RobolectricTestRunner::class)
class ShowsMoviesJobTest {

    /** Ends a start a test left running, so the next test's start (signed in) runs. */
    @After
    fun tearDown() = JobTestSupport.endSignInWait()

    @Test
    fun theShowsAndMoviesTabsShowTheirTitles() {
        val backEnd = PhoneBackEnd(linkedMapOf(
            "ref_types=series" to PhoneBackEnd.seriesHits("Harbor Lights", "Night Shift"),
            "category=movies" to PhoneBackEnd.movieHits("Desert Run", "Blue Orchard"))).start()
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("allow_app_launch", true)).setup().get()
        val root = { activity.window.decorView }
        PhoneBackEnd.waitShown(root, "Shows", "Movies")
        // The user taps the Shows tab, then the Movies tab.
        activity.tabLayout.getTabAt(2)!!.select()
        PhoneBackEnd.waitShown(root, "Harbor Lights", "Night Shift")
        activity.tabLayout.getTabAt(3)!!.select()
        // A movie cell names its title on its poster area (the text line under it lists genres).
        val movies = activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single()
        PhoneBackEnd.waitUntilShown { posterNames(movies).containsAll(listOf("Desert Run", "Blue Orchard")) }
        backEnd.stop()
    }

    /** A shared-grouping search reply: movies [from] to [to] (1-based) of [total] named "Movie n". */
    private fun moviePage(from: Int, to: Int, total: Int, prefix: String = "Movie") = """{"total": $total, "hits": [""" +
        (from..to).joinToString(",") { """{"result": {"ref_id": "m$it", "ref_type": "shared_ref", "shared_ref": {"id": "m$it",
            "name": "$prefix $it", "category": ["movies"]}}}""" } + "]}"

    @Test
    fun signedInTheMoviesTabPagesPastItsFirstPageAndAGenreNarrowsIt() {
        // The genre filter's model is parsed once per process; a test before this one may have parsed it without a config.
        MoviesFragment.filterConfig = null
        val backEnd = PhoneBackEnd(linkedMapOf(
            "/dictionary_en.json" to """{"genre_drama": "Drama", "genre_comedy": "Comedy", "filter_genre_all": "All genres"}""",
            // 113 movies, 100 a page from the page's offset; the Drama genre has two.
            "category=movies" to { path: String ->
                val offset = Regex("[?&]offset=(\\d+)").find(path)!!.groupValues[1].toInt()
                if (path.contains("genre_list=drama")) moviePage(1, 2, 2, "Drama") else moviePage(offset + 1, minOf(offset + 100, 113), 113) }),
            """"enable_filter_feature_shows_movies": true, "filter_genre_auto_select_delay_ms": 0,
            "filter_config_movies": {"genres": "config:movie_genres", "ratings": "config:movie_ratings"},
            "movie_genres": [{"dictionary_key": "genre_drama", "search_value": "drama"}, {"dictionary_key": "genre_comedy", "search_value": "comedy"},
                {"dictionary_key": "", "search_value": "untitled"}], "movie_ratings": [],""")
        try {
            val movies = openMoviesTab(backEnd)
            val root = { movies.requireActivity().window.decorView }
            PhoneBackEnd.waitUntilShown { posterNames(movies).containsAll(listOf("Movie 1", "Movie 2")) }
            // The user scrolls down to the end of the grid: the second page, from offset 100, brings the last 13 movies.
            PhoneBackEnd.waitUntilShown {
                movies.gridView.setSelection(movies.gridView.count - 1)
                posterNames(movies).contains("Movie 113")
            }
            assertTrue(backEnd.paths.any { it.contains("category=movies") && Regex("[?&]offset=100\\b").containsMatchIn(it) })

            // The user taps the genre filter and picks Drama (an entry without a dictionary key is not listed).
            PhoneBackEnd.tap(root(), movies.genreButton.text.toString())
            val dialog = ShadowDialog.getLatestDialog()
            // The list opens scrolled to the chosen genre (All genres, last); the user scrolls up to the others.
            val genres = dialog.findViewById<RecyclerView>(R.id.filter_list)!!
            PhoneBackEnd.waitShown({ dialog.window!!.decorView }, "All genres")
            assertEquals(3, genres.adapter!!.itemCount)
            genres.scrollToPosition(0)
            PhoneBackEnd.waitShown({ dialog.window!!.decorView }, "Drama")
            PhoneBackEnd.tap(dialog.window!!.decorView, "Drama")
            PhoneBackEnd.waitUntilShown { posterNames(movies) == listOf("Drama 1", "Drama 2") }
            assertEquals("Drama", movies.genreButton.text.toString())
        } finally {
            backEnd.endSignedIn()
        }
    }

    @Test
    fun signedInTheRatingFilterNarrowsTheMoviesTab() {
        MoviesFragment.filterConfig = null
        val backEnd = PhoneBackEnd(linkedMapOf(
            "/dictionary_en.json" to """{"rating_family": "Family", "rating_teen": "Teen", "filter_ratings_all": "All ratings"}""",
            // The back end answers by the rating the request names.
            "category=movies" to { path: String -> when {
                path.contains("child_protection_rating=G") -> moviePage(1, 2, 2, "Family")
                path.contains("child_protection_rating=PG-13") -> moviePage(1, 1, 1, "Teen")
                else -> moviePage(1, 2, 2) } }),
            """"enable_filter_feature_shows_movies": true, "filter_genre_auto_select_delay_ms": 0,
            "filter_config_movies": {"genres": "config:movie_genres", "ratings": "config:movie_ratings"}, "movie_genres": [],
            "movie_ratings": [{"dictionary_key": "rating_family", "search_value": "G"}, {"dictionary_key": "rating_teen", "search_value": "PG-13"}],""")
        try {
            val movies = openMoviesTab(backEnd)
            val root = { movies.requireActivity().window.decorView }
            PhoneBackEnd.waitUntilShown { posterNames(movies) == listOf("Movie 1", "Movie 2") }
            // The user taps the rating filter and picks Teen by mistake, then opens it again and picks Family (the
            // list shows a row at a time: the user scrolls to the one wanted).
            for ((row, rating) in listOf(1 to "Teen", 0 to "Family")) {
                PhoneBackEnd.tap(root(), movies.ratingButton.text.toString())
                val dialog = ShadowDialog.getLatestDialog()
                dialog.findViewById<RecyclerView>(R.id.filter_list)!!.scrollToPosition(row)
                PhoneBackEnd.waitShown({ dialog.window!!.decorView }, rating)
                PhoneBackEnd.tap(dialog.window!!.decorView, rating)
                PhoneBackEnd.waitUntilShown { movies.ratingButton.text.toString() == rating && posterNames(movies).contains("$rating 1") }
            }
            PhoneBackEnd.waitUntilShown { posterNames(movies).contains("Family 1") }
            assertEquals(listOf("Family 1", "Family 2"), posterNames(movies))
            assertTrue(backEnd.paths.any { it.contains("category=movies") && it.contains("child_protection_rating=G") })
        } finally {
            backEnd.endSignedIn()
        }
    }

    @Test
    fun signedInTheMoviesTabFallsBackToTheSearchWhenPopularMoviesFail() {
        MoviesFragment.filterConfig = null
        // The operator's server offers enhanced recommendations, whose popular movies fail; the search serves the tab.
        val backEnd = PhoneBackEnd(linkedMapOf(
            "/popular.json" to MockResponse().setResponseCode(500),
            "category=movies" to moviePage(1, 2, 2)),
            """"server_capabilities": "{\"enhanced_recommendations_support\": true}",""")
        try {
            val movies = openMoviesTab(backEnd)
            PhoneBackEnd.waitUntilShown { posterNames(movies) == listOf("Movie 1", "Movie 2") }
            assertTrue(backEnd.paths.any { it.contains("/popular.json") })
        } finally {
            backEnd.endSignedIn()
        }
    }

    /** The content descriptions of the poster areas of the cells [fragment]'s grid shows. */
    private fun posterNames(fragment: BaseContentFragment): List<String> {
        val grid = fragment.gridView
        return (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(R.id.cell_area_thumb) }
            .filter { it.isShown }.mapNotNull { it.contentDescription?.toString() }
    }

    private fun open(fragment: BaseContentFragment): BaseContentFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The first page is requested as soon as the grid is built, with the header spinner shown.
        assertTrue(fragment.dataSource.loading || fragment.progressBar.visibility == View.VISIBLE)
        for (i in 0 until 50) {
            if (fragment.progressBar.visibility == View.GONE) break
            Thread.sleep(100); ShadowLooper.idleMainLooper()
        }
        return fragment
    }

    @Test
    fun theShowsTabRequestsItsFirstPageAndStopsTheSpinnerWhenTheBackEndFails() {
        val fragment = open(ShowsFragment())
        assertEquals(View.GONE, fragment.progressBar.visibility)
        assertTrue(fragment.adapter.isEmpty)
    }

    @Test
    fun theMoviesTabRequestsItsFirstPageAndStopsTheSpinnerWhenTheBackEndFails() {
        val fragment = open(MoviesFragment())
        assertEquals(View.GONE, fragment.progressBar.visibility)
        assertTrue(fragment.adapter.isEmpty)
    }

    /** Signed in, the user taps the main screen's Movies tab; its grid's fragment. */
    private fun openMoviesTab(backEnd: PhoneBackEnd): MoviesFragment {
        val main = backEnd.startSignedIn()
        PhoneBackEnd.waitShown({ main.window.decorView }, "Movies")
        main.tabLayout.getTabAt(3)!!.select()
        return main.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single()
    }
}
