/*
 * Checks the main screen as a whole: the tab order, shuffle, playing one sound at a time, the stop
 * item, one-time help hints and what survives a restart. Favourites are added by long-pressing a
 * Game-tab sound and confirming. Results are checked both through the UI and through AppPreference
 * reads. The restart test relies on AppTest.restart destroying the activity and building a new
 * one, so only persisted data can carry over.
 */
package com.renrero.hockeydj

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renrero.hockeydj.fragment.FavFragment
import com.renrero.hockeydj.fragment.HomeFragment
import com.renrero.hockeydj.fragment.SongsFragment
import com.renrero.hockeydj.shotsongoal.ShotsOnGoalModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.Date

class MainActivityTest : AppTest() {

    /**
     * The hint the Game tab shows until it has been dismissed once.
     */
    private val addHint = "To add a sound to the Home tab press and hold on the sound."

    @Test
    fun startShowsTheFourTabsHomeFirst() {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Home", "Game", "SoundFX", "Songs"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun shufflePlaysASoundOfTheTabOnShowThroughItsPurchaseCheck() {
        showTab(1)
        // Adding Game-tab position 9 gives Home exactly one favourite, so shuffling Home can pick
        // only it.
        gridItem(HomeFragment.getInstance(), 9).performLongClick()
        answer(yes = true)
        showTab(0)
        menu(R.id.action_shuffle)
        // Shuffle acts on the shown tab; with one favourite on Home it must play St. Louis Blues.
        assertEquals(R.raw.st_louis_blues, playing().single().sourceResId)

        showTab(2)
        val free = listOf(R.raw.hockey_organ, R.raw.organ_hockey_tune_1, R.raw.ice_hockey_style, R.raw.college_clap_organ)
        // Ten shuffles on SoundFX never start a locked sound, and the last dialog being the
        // purchase message shows that a pick landed on a locked one.
        repeat(10) { menu(R.id.action_shuffle) }
        assertTrue(players.drop(1).all { it.sourceResId in free })
        assertEquals("Please purchase the full version to unlock other sound fxs.", message())
    }

    @Test
    fun oneSoundPlaysAtATimeAndStopEndsIt() {
        showTab(1)
        gridItem(HomeFragment.getInstance(), 0).performClick()
        // The second click replaces the first, so only the anthem at position 1 plays.
        gridItem(HomeFragment.getInstance(), 1).performClick()
        assertEquals(R.raw.the_star_spangled_banner, playing().single().sourceResId)
        menu(R.id.action_stop)
        // Stop releases the player, so none report playing.
        assertTrue(playing().isEmpty())
    }

    @Test
    fun helpHintsShowUntilDismissedOnce() {
        showTab(1)
        // The first visit to the Game tab shows the add hint.
        val hint = dialog()
        assertEquals(addHint, message(hint))
        gridItem(HomeFragment.getInstance(), 0).performLongClick()
        answer(yes = true)
        // Dismissing the hint saves its key, so later visits skip it.
        hint.dismiss()
        showTab(2)
        showTab(0)
        // The first two dialogs are the hint and the add prompt; a later one with the hint text
        // would mean it showed again.
        assertFalse(ShadowDialog.getShownDialogs().drop(2).any { message(it) == addHint })
        // Home has a favourite now and shows its own remove hint.
        assertEquals("To remove a sound press and hold on the sound.", message())
    }

    @Test
    fun songsFavouritesGamesMarkersAndHelpFlagsOutliveARestart() {
        grantStorage()
        showTab(1)
        // Dismissing the first hint stores its flag before the restart.
        dialog().dismiss()
        gridItem(HomeFragment.getInstance(), 2).performLongClick()
        answer(yes = true)
        showTab(3)
        // Importing works here because storage permission was granted first.
        pick(SongsFragment.getInstance(), "anthem.mp3", 2048)
        val markers = SongMarkersDB()
        markers.search("anthem.mp3").position.add(1000)
        AppPreference().saveMarkerPreference(activity, markers)
        val db = ShotsOnGoalDB()
        db.events.add(ShotsOnGoalModel("Jets", "Kings", Date(), 4, 2))
        AppPreference().saveShotsOnGoalPreference(activity, db)

        restart()
        // Dialogs shown before this point are left out when looking for the hint.
        val dialogs = ShadowDialog.getShownDialogs().size
        // Game position 2, OneMinute, comes back from the saved favourites.
        assertEquals(listOf("OneMinute"), gridNames(FavFragment.getInstance()))
        assertEquals(listOf("anthem.mp3"), AppPreference().readPreference(activity).songs.map { it.name })
        showTab(3)
        val songs = SongsFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(1, songs.adapter!!.itemCount)
        assertEquals(listOf(1000), AppPreference().readMarkerPreference(activity).search("anthem.mp3").position)
        assertEquals(listOf(4), AppPreference().readShotsOnGoalPreference(activity).events.map { it.homeShots })
        showTab(1)
        // The saved flag keeps the add hint from showing after the restart.
        assertTrue(ShadowDialog.getShownDialogs().drop(dialogs).none { message(it) == addHint })
    }
}
