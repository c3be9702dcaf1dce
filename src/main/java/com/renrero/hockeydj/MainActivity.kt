/*
 * Hosts the tab fragment and owns the one MediaPlayer through which every sound plays. Menu items
 * shuffle the current tab, stop playback, or open the shots, scores and about screens. Both play
 * methods call stopSound first, which releases the current player and sets it to null, so a new
 * sound replaces the old one instead of overlapping it. Its public methods show alerts, save help
 * flags through userPreference, delete a song's markers and reload the favourites fragment.
 */
package com.renrero.hockeydj

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.renrero.hockeydj.fragment.FavFragment
import com.renrero.hockeydj.fragment.GridViewAdapter
import com.renrero.hockeydj.fragment.SongsAdapter
import com.renrero.hockeydj.fragment.TabFragment
import com.renrero.hockeydj.score.ScoreActivity
import com.renrero.hockeydj.shotsongoal.ShotsActivity
import java.io.File

/**
 * The start: shows the tabs and plays their sounds, one at a time.
 */
class MainActivity : AppCompatActivity() {

    /**
     * onCreate hands it this activity through initContext before the tab fragment is added, so
     * showHelp's save has a context.
     */
    val userPreference = UserPreference()
    /**
     * Created once with the activity, so shuffle acts on the same fragment that onCreate placed in
     * the container.
     */
    private val tabFragment = TabFragment()
    /**
     * Holds at most one player and is null when none is loaded; stopSound releases it before
     * another is created.
     */
    private var mediaPlayer: MediaPlayer? = null

    companion object {
        /**
         * The full version. Nothing in the app sets it.
         */
        var purchased = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        userPreference.initContext(this)
        // replace rather than add leaves this fragment as the only one in the container.
        supportFragmentManager.beginTransaction().replace(R.id.container, tabFragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_shuffle -> tabFragment.shufflePlay()
            R.id.action_stop -> stopSound()
            R.id.action_shots -> startActivity(Intent(this, ShotsActivity::class.java))
            R.id.action_scores -> startActivity(Intent(this, ScoreActivity::class.java))
            R.id.action_about -> startActivity(Intent(this, AboutActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Each handled item returns true to mark the event consumed; other ids go to the
        // superclass.
        return true
    }

    fun showMessage(message: String) {
        AlertUtils.showAlert(this, getString(R.string.app_name), message)
    }

    /**
     * Once the hint is dismissed its key is saved as true, and the callers show it no more.
     */
    fun showHelp(message: String, key: String) {
        // The listener runs however the dialog closes, by OK, back or cancel, so the key is saved
        // in every case.
        AlertUtils.showAlert(this, "Help", message).setOnDismissListener {
            userPreference.saveBoolean(key, true)
        }
    }

    fun playSound(item: GridViewAdapter.SoundItem) {
        stopSound()
        // MediaPlayer.create returns null if the resource cannot be prepared; start is then
        // skipped and mediaPlayer stays null.
        mediaPlayer = MediaPlayer.create(this, item.id)
        mediaPlayer?.start()
    }

    fun playSoundFromFile(song: SongsAdapter.SongItem) {
        stopSound()
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(File(song.path)))
        mediaPlayer?.start()
    }

    private fun stopSound() {
        mediaPlayer?.release()
        // Clearing the field after release means a second stopSound does nothing.
        mediaPlayer = null
    }

    fun deleteMarker(name: String) {
        // Reads the whole marker set, removes this name's entry and writes the set back.
        val markers = AppPreference().readMarkerPreference(this)
        markers.delete(name)
        AppPreference().saveMarkerPreference(this, markers)
    }

    fun updateFavFragment() {
        // Reaches the favourites fragment through its static getInstance, not through a reference
        // held here.
        FavFragment.getInstance().initSoundList()
    }
}
