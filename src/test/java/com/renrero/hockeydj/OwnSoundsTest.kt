/*
 * Covers sounds the user brings in: files picked into the Home tab, songs added to the Songs tab,
 * how their rows are drawn and what deleting removes. Picking goes through AppTest.pick, so the
 * imported files land in the app's files folder under the uri's last segment and hold zero bytes.
 * Metadata is faked with ShadowMediaMetadataRetriever, keyed by file path. Deletions are checked
 * both on disk and in the saved preferences, and a file outside the app's storage must be kept.
 */
package com.renrero.hockeydj

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renrero.hockeydj.fragment.FavFragment
import com.renrero.hockeydj.fragment.HomeFragment
import com.renrero.hockeydj.fragment.SongsAdapter
import com.renrero.hockeydj.fragment.SongsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

class OwnSoundsTest : AppTest() {

    /**
     * Cast to SongsAdapter.ViewHolder to reach ivImage; the position must already have a bound
     * holder.
     */
    private fun holder(position: Int) = SongsFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        .findViewHolderForAdapterPosition(position) as SongsAdapter.ViewHolder

    private fun row(position: Int): View = holder(position).itemView

    @Test
    fun bothPlusButtonsAskForStoragePermissionFirst() {
        showTab(3)
        for (fragment in listOf<Fragment>(FavFragment.getInstance(), SongsFragment.getInstance())) {
            fragment.requireView().findViewById<View>(R.id.fab).performClick()
            // Without the permission, each + shows this alert instead of the chooser.
            assertTrue(message().startsWith("Storage permissions has not been granted."))
            answer(yes = true)
            val settings = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // Confirming opens this app's details page in the system settings.
            assertEquals("package:com.renrero.hockeydj", settings.dataString)
        }
    }

    @Test
    fun homeTabPlusImportsTheChosenFilePlaysAndRemovesIt() {
        grantStorage()
        val home = FavFragment.getInstance()
        // A cancelled pick must save nothing.
        pick(home, "horn.mp3", 5000, Activity.RESULT_CANCELED)
        assertTrue(AppPreference().readFavsPreference(activity).songs.isEmpty())
        pick(home, "horn.mp3", 5000)
        val fav = AppPreference().readFavsPreference(activity).songs.single()
        // The size field counts whole kilobytes, so 5000 bytes is stored as 4.
        assertEquals(4L, fav.size)
        // The copy sits in the app's own storage, whose path holds the package name.
        assertTrue(fav.path.contains("com.renrero.hockeydj"))
        assertEquals(5000L, File(fav.path).length())
        assertEquals(listOf("horn.mp3"), gridNames(home))

        gridItem(home, 0).performClick()
        // A picked file plays by its file uri, not by a resource id.
        assertEquals(Uri.fromFile(File(fav.path)), playing().single().sourceUri)
        gridItem(home, 0).performLongClick()
        answer(yes = true)
        // Removing a sound the app imported deletes its copy too.
        assertFalse(File(fav.path).exists())
        assertTrue(gridNames(home).isEmpty())
    }

    @Test
    fun homeTabTakesThreeSoundsWithoutTheFullVersion() {
        grantStorage()
        showTab(1)
        for (position in 0..2) {
            gridItem(HomeFragment.getInstance(), position).performLongClick()
            answer(yes = true)
        }
        showTab(0)
        FavFragment.getInstance().requireView().findViewById<View>(R.id.fab).performClick()
        // Three favourites reach the limit, so the + shows the demo alert and starts no chooser.
        assertTrue(message().startsWith("Demo version only allow 3 sounds"))
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun songsTabAddsOneSongPlaysAndDeletesIt() {
        grantStorage()
        showTab(3)
        val path = File(activity.filesDir, "Goal Horn.MP3").path
        // Metadata is keyed by the path the import will write, so it is registered before picking.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Organist")
        val markers = SongMarkersDB()
        markers.search("Goal Horn.MP3").position.add(1000)
        // The marker is saved ahead under the song's name and must be gone after the song is
        // deleted.
        AppPreference().saveMarkerPreference(activity, markers)
        pick(SongsFragment.getInstance(), "Goal Horn.MP3", 3 * 1024 * 1024)
        // The row shows the name lower-cased and without its extension.
        assertEquals("goal horn", text(row(0), R.id.tv_name))
        // 3 * 1024 * 1024 bytes is 3072 kilobytes, shown as 3 MB.
        assertEquals("3 MB", text(row(0), R.id.tv_size))
        assertEquals("Organist", text(row(0), R.id.tv_artist))

        row(0).findViewById<View>(R.id.layout_song).performClick()
        assertEquals(Uri.fromFile(File(path)), playing().single().sourceUri)
        SongsFragment.getInstance().requireView().findViewById<View>(R.id.fab).performClick()
        // Without the full version one song is the limit.
        assertTrue(message().startsWith("Demo version only allow 1 song to be added."))

        row(0).findViewById<View>(R.id.layout_delete).performClick()
        assertEquals("Delete the selected song?", message())
        // Declining keeps the file.
        answer(yes = false)
        assertTrue(File(path).exists())
        row(0).findViewById<View>(R.id.layout_delete).performClick()
        answer(yes = true)
        assertFalse(File(path).exists())
        assertTrue(AppPreference().readPreference(activity).songs.isEmpty())
        // Deleting the song also drops its saved markers.
        assertTrue(AppPreference().readMarkerPreference(activity).markers.isEmpty())
    }

    @Test
    fun aReusedSongsRowShowsOnlyItsNewSongEvenWhenTheFileCannotBeRead() {
        val tagged = File(activity.filesDir, "anthem.mp3").path
        val unreadable = File(activity.filesDir, "horn.wav").path
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Organist")
        // Reading this path throws, so the rebind below must cope with the failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), IllegalArgumentException())
        val settings = AppSettings()
        settings.songs.add(SongsAdapter.SongItem("anthem.mp3", tagged, 1))
        // Sizes here are stored values in kilobytes: 2048 shows as 2 MB below.
        settings.songs.add(SongsAdapter.SongItem("horn.wav", unreadable, 2048))
        AppPreference().savePreference(activity, settings)
        showTab(3)
        val holder = holder(0)
        assertEquals("Organist", text(holder.itemView, R.id.tv_artist))
        val cover = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // A known bitmap put into the holder, so the test can see whether the rebind replaces it.
        holder.ivImage.setImageBitmap(cover)

        // Rebinds the same holder to position 1, as scrolling would reuse it.
        SongsFragment.getInstance().adapter!!.onBindViewHolder(holder, 1)
        assertEquals("horn", text(holder.itemView, R.id.tv_name))
        assertEquals("2 MB", text(holder.itemView, R.id.tv_size))
        // The first song's artist must not carry over when the new file cannot be read.
        assertEquals("", text(holder.itemView, R.id.tv_artist))
        // The image is reset instead of keeping the previous row's bitmap.
        assertNotSame(cover, (holder.ivImage.drawable as BitmapDrawable).bitmap)
        holder.itemView.findViewById<View>(R.id.layout_delete).performClick()
        answer(yes = true)
        // Deleting through the rebound row removes horn.wav, the song it now shows.
        assertEquals(listOf("anthem.mp3"), AppPreference().readPreference(activity).songs.map { it.name })
    }

    @Test
    fun deletingAFileOutsideTheAppsStorageKeepsIt() {
        // A temp file is outside the app's files folder, so its path lacks the package name the
        // delete prompts test for.
        val outside = File.createTempFile("anthem", ".wav")
        outside.writeBytes(ByteArray(1000))
        val settings = AppSettings()
        settings.songs.add(SongsAdapter.SongItem(outside.name, outside.path, 1))
        AppPreference().savePreference(activity, settings)
        val favs = FavsDB()
        favs.addSong(SongsAdapter.FavItem(outside.name, outside.path, 1))
        AppPreference().saveFavsPreference(activity, favs)

        showTab(3)
        // A stored size of 1 shows as 1 K.
        assertEquals("1 K", text(row(0), R.id.tv_size))
        row(0).findViewById<View>(R.id.layout_delete).performClick()
        answer(yes = true)
        showTab(0)
        gridItem(FavFragment.getInstance(), 0).performLongClick()
        answer(yes = true)
        // Both deletions drop the saved entries but leave the file.
        assertTrue(outside.exists())
        assertTrue(AppPreference().readPreference(activity).songs.isEmpty())
        assertTrue(AppPreference().readFavsPreference(activity).songs.isEmpty())
    }
}
