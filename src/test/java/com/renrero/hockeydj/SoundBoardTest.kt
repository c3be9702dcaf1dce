/*
 * Checks the built-in sound grids of the Game and SoundFX tabs and how the Home tab collects them
 * as favourites. A shared helper asserts a tab's count, that the last free position plays its
 * resource, and that the next position shows the purchase alert without creating a player.
 * Favourites are added by long press and confirmation, then read back both from AppPreference and
 * from the Home grid. The last test builds and destroys the activity in quick succession and
 * passes if none of this throws, even though the Home tab has not finished loading.
 */
package com.renrero.hockeydj

import androidx.fragment.app.Fragment
import com.renrero.hockeydj.fragment.FavFragment
import com.renrero.hockeydj.fragment.HomeFragment
import com.renrero.hockeydj.fragment.SoundFXFragment
import com.renrero.hockeydj.fragment.SongsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SoundBoardTest : AppTest() {

    /**
     * The alert a locked sound shows instead of playing.
     */
    private val locked = "Please purchase the full version to unlock other sound fxs."

    /** Each tab has 'free' sounds that play; without the full version the next one is locked. */
    private fun tabPlaysItsFreeSoundsAndLocksTheRest(tab: Int, fragment: Fragment, count: Int, free: Int, lastFreeSound: Int) {
        showTab(tab)
        assertEquals(count, gridNames(fragment).size)
        // Positions start at zero, so free - 1 is the last free sound: 6 on Game, 3 on SoundFX.
        gridItem(fragment, free - 1).performClick()
        assertEquals(lastFreeSound, playing().single().sourceResId)
        gridItem(fragment, free).performClick()
        // The first locked position shows the alert.
        assertEquals(locked, message())
        // Still one player, so the locked click created none.
        assertEquals(1, players.size)
    }

    @Test
    fun gameTabPlaysTheFirstSevenAndLocksTheRest() =
        tabPlaysItsFreeSoundsAndLocksTheRest(1, HomeFragment.getInstance(), 38, 7, R.raw.buzzer)

    @Test
    fun soundFxTabPlaysTheFirstFourAndLocksTheRest() =
        tabPlaysItsFreeSoundsAndLocksTheRest(2, SoundFXFragment.getInstance(), 23, 4, R.raw.college_clap_organ)

    @Test
    fun theFullVersionPlaysLockedSounds() {
        MainActivity.purchased = true
        showTab(1)
        // Position 37, the last Game sound, is locked without the flag.
        gridItem(HomeFragment.getInstance(), 37).performClick()
        assertEquals(R.raw.minnesota_wild, playing().single().sourceResId)
        showTab(2)
        gridItem(SoundFXFragment.getInstance(), 22).performClick()
        assertEquals(R.raw.rocky_theme, playing().single().sourceResId)
    }

    @Test
    fun longPressAddsASoundToTheHomeTab() {
        showTab(1)
        gridItem(HomeFragment.getInstance(), 4).performLongClick()
        assertEquals("Add the selected sound to HomeScreen?", message())
        // Declining adds nothing, so only PowerPlay and Organ are saved, in the order they were
        // added.
        answer(yes = false)
        gridItem(HomeFragment.getInstance(), 5).performLongClick()
        answer(yes = true)
        showTab(2)
        gridItem(SoundFXFragment.getInstance(), 0).performLongClick()
        answer(yes = true)
        assertEquals(listOf("PowerPlay", "Organ"), AppPreference().readFavsPreference(activity).songs.map { it.name })
        showTab(0)
        assertEquals(listOf("PowerPlay", "Organ"), gridNames(FavFragment.getInstance()))
    }

    @Test
    fun homeTabPlaysAndRemovesFavourites() {
        showTab(1)
        for (position in 0..3) {
            gridItem(HomeFragment.getInstance(), position).performLongClick()
            answer(yes = true)
        }
        val markers = SongMarkersDB()
        markers.search("USA").position.add(1000)
        AppPreference().saveMarkerPreference(activity, markers)
        showTab(0)
        val home = FavFragment.getInstance()
        // Four favourites are saved, yet the Home grid lists only the first three.
        assertEquals(listOf("Canada", "USA", "OneMinute"), gridNames(home))
        gridItem(home, 1).performClick()
        // Position 1 is USA, which plays from its raw resource.
        assertEquals(R.raw.the_star_spangled_banner, playing().single().sourceResId)

        gridItem(home, 1).performLongClick()
        assertEquals("Remove the selected sound from Home tab?", message())
        answer(yes = false)
        // Declining removes nothing, so all four stay saved.
        assertEquals(4, AppPreference().readFavsPreference(activity).songs.size)
        gridItem(home, 1).performLongClick()
        answer(yes = true)
        // Once USA is removed, the fourth favourite, LastMinute, appears in the grid.
        assertEquals(listOf("Canada", "OneMinute", "LastMinute"), gridNames(home))
        assertEquals(3, AppPreference().readFavsPreference(activity).songs.size)
        // Removing a favourite also drops the markers saved under its name.
        assertTrue(AppPreference().readMarkerPreference(activity).markers.none { it.song == "USA" })
    }

    @Test
    fun closingTheAppBeforeTheHomeTabHasLoadedItsSoundsKeepsItRunning() {
        val favs = FavsDB()
        // A favourite with an empty path, backed by a raw resource and a drawable, saved before
        // the activity is rebuilt.
        favs.addSong(SongsAdapter.FavItem("USA", "", 0, false, R.raw.the_star_spangled_banner, R.drawable.ic_play))
        AppPreference().saveFavsPreference(activity, favs)
        // Destroyed right after setup with no idle, so any loading the Home tab has posted is
        // still pending.
        controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.pause().stop().destroy()
        // Runs whatever the destroyed activity left posted; the test fails only if this throws.
        idle()
        // This last activity is ended by endApp after the test.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }
}
