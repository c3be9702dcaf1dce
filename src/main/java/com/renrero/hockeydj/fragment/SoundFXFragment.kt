/*
 * Shows a grid of built-in sound effects and plays the one the user taps, or on a long press
 * offers to add it to the Home tab's favourites. The list is rebuilt in onActivityCreated and
 * handed to a GridViewAdapter, which calls back into onSoundClicked and onSoundLongClicked with
 * the tapped SoundItem. Playback, messages, help and the favourites refresh all go through the
 * hosting MainActivity, so the fragment must be attached to that activity. A single shared
 * instance comes from getInstance, and shufflePlay reuses the tap path on a random item.
 */
package com.renrero.hockeydj.fragment

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.FavsDB
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R
import com.renrero.hockeydj.UserPreference

class SoundFXFragment : Fragment(), GridViewAdapter.OnClickListener
{
    // Filled only by initSoundList, so it stays empty until onActivityCreated has run; each item's
    // index must equal its position here because promptAddHomeScreen looks items up by index.
    var soundList: ArrayList<GridViewAdapter.SoundItem> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_soundfx, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The list must be built before the adapter is created, because the adapter is given this
        // same list.
        initSoundList()

        // Passing this as the listener is what routes grid taps and long presses back to
        // onSoundClicked and onSoundLongClicked.
        val gridViewAdapter = GridViewAdapter(context!!, soundList, this)
        view!!.findViewById<GridView>(R.id.gridview).adapter = gridViewAdapter
    }

    // The pager calls this when the page becomes the current tab; the help is shown only while the
    // stored MY_PREFS_ADD_HOMESCREEN_HELP flag is false.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Runs when user will see this screen
            Handler().post {
                val activityInstance: MainActivity = activity!! as MainActivity
                if (!activityInstance.userPreference.getBoolean(UserPreference.MY_PREFS_ADD_HOMESCREEN_HELP)) {
                    activityInstance.showHelp(
                        "To add a sound to the Home tab press and hold on the sound.",
                        UserPreference.MY_PREFS_ADD_HOMESCREEN_HELP)
                }
            }
        }
    }

    // Clearing first keeps repeated calls from appending duplicates; the 23 items use indices 0 to
    // 22, matching their list positions.
    private fun initSoundList() {
        soundList.clear()
        soundList.add(GridViewAdapter.SoundItem(0, "Organ", getDrawable(R.drawable.ic_piano), R.raw.hockey_organ, R.drawable.ic_piano))
        soundList.add(GridViewAdapter.SoundItem(1, "Tune", getDrawable(R.drawable.ic_piano), R.raw.organ_hockey_tune_1, R.drawable.ic_piano))
        soundList.add(GridViewAdapter.SoundItem(2, "Style", getDrawable(R.drawable.ic_piano), R.raw.ice_hockey_style, R.drawable.ic_piano))
        soundList.add(GridViewAdapter.SoundItem(3, "Clap", getDrawable(R.drawable.ic_piano), R.raw.college_clap_organ, R.drawable.ic_piano))
        soundList.add(GridViewAdapter.SoundItem(4, "HNIC", getDrawable(R.drawable.ic_hockey_stick), R.raw.hockey_nite_in_canad, R.drawable.ic_hockey_stick))
        soundList.add(GridViewAdapter.SoundItem(5, "HockeyNite", getDrawable(R.drawable.ic_hockey_stick), R.raw.nhl_hockey_night, R.drawable.ic_hockey_stick))
        soundList.add(GridViewAdapter.SoundItem(6, "Pump Up", getDrawable(R.drawable.ic_hockey_mask), R.raw.hockey_pump, R.drawable.ic_hockey_mask))
        soundList.add(GridViewAdapter.SoundItem(7, "Rumble", getDrawable(R.drawable.ic_punch), R.raw.lets_get_ready, R.drawable.ic_punch))
        soundList.add(GridViewAdapter.SoundItem(8, "Boo", getDrawable(R.drawable.ic_workers), R.raw.crowd_booing, R.drawable.ic_workers))
        soundList.add(GridViewAdapter.SoundItem(9, "Chant", getDrawable(R.drawable.ic_workers), R.raw.crowd_chant, R.drawable.ic_workers))
        soundList.add(GridViewAdapter.SoundItem(10, "Pipe Dream", getDrawable(R.drawable.ic_play), R.raw.pipe_dreamz, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(11, "Blades", getDrawable(R.drawable.ic_play), R.raw.blades_of_steel_menu, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(12, "Coachs", getDrawable(R.drawable.ic_play), R.raw.coachs_corner_theme, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(13, "Brewing", getDrawable(R.drawable.ic_play), R.raw.were_brewing, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(14, "NES Goal", getDrawable(R.drawable.ic_play), R.raw.wgh_nes_goal, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(15, "Russian", getDrawable(R.drawable.ic_play), R.raw.russian_hockey_beat, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(16, "Silver Cup", getDrawable(R.drawable.ic_play), R.raw.hockey_silver_cup, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(17, "Beat", getDrawable(R.drawable.ic_play), R.raw.hockey_beat, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(18, "Crowd", getDrawable(R.drawable.ic_play), R.raw.five_seconds_crowd, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(19, "NBC Tone", getDrawable(R.drawable.ic_play), R.raw.nhl_on_nbc_tone, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(20, "Pregame", getDrawable(R.drawable.ic_play), R.raw.pre_game, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(21, "Final Count", getDrawable(R.drawable.ic_play), R.raw.final_count_down, R.drawable.ic_play))
        soundList.add(GridViewAdapter.SoundItem(22, "Rocky", getDrawable(R.drawable.ic_play), R.raw.rocky_theme, R.drawable.ic_play))

    }

    // On Lollipop and later the drawable is resolved against the activity's theme; older versions
    // use the single-argument overload.
    fun getDrawable(resId: Int): Drawable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resources.getDrawable(resId, activity!!.theme)
        }
        else {
            return resources.getDrawable(resId)
        }
    }

    override fun onSoundClicked(item: GridViewAdapter.SoundItem) {
        // Indices 0 to 3 always play; anything higher needs a purchase, so index 4 ("HNIC") plays
        // only when MainActivity.purchased is true and otherwise shows the unlock message.
        if (item.index > 3) {
            if (MainActivity.purchased) {
                (activity as MainActivity).playSound(item)
            }
            else {
                (activity as MainActivity).showMessage("Please purchase the full version to unlock other sound fxs.")
            }
        }
        else {
            (activity as MainActivity).playSound(item)
        }
    }

    override fun onSoundLongClicked(item: GridViewAdapter.SoundItem) {
        promptAddHomeScreen(item)
    }

    // Asks for confirmation before changing favourites; the No button dismisses the dialog and
    // changes nothing.
    fun promptAddHomeScreen(song: GridViewAdapter.SoundItem) {
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setTitle("Add to HomeScreen")
                .setMessage("Add the selected sound to HomeScreen?")
                .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                    val item = SongsAdapter.FavItem(soundList[song.index].name, "", 0L, false, soundList[song.index].id, soundList[song.index].iconId)
                    // Read, add, then save: the stored favourites are loaded, extended and written
                    // back, and only then is the Home tab told to refresh so it shows the new
                    // entry.
                    val db: FavsDB = AppPreference().readFavsPreference(activity!!)
                    db.addSong(item)
                    AppPreference().saveFavsPreference(activity!!, db)
                    (activity!! as MainActivity).updateFavFragment()
                })
                .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener() { dialog, which ->
                })
                .show()
    }

    companion object {

        /**
         * Created lazily on the first getInstance call and reused after that, so the pager and
         * shufflePlay in TabFragment reach the same object.
         */
        private var soundfxFragment: SoundFXFragment? = null

        fun getInstance(): SoundFXFragment {
            if (soundfxFragment == null) {
                soundfxFragment = SoundFXFragment()
            }
            return soundfxFragment!!
        }
    }

    // Returns without playing if the list is still empty. The random pick goes through
    // onSoundClicked, so a locked sound chosen here shows the purchase message instead of playing.
    fun shufflePlay() {
        if (soundList.size > 0) {
            // The range 0..size-1 covers every position; with 23 items it yields 0 to 22.
            val randomIndex = (0..soundList.size-1).random()
            val song = soundList[randomIndex]
            onSoundClicked(song)
        }
    }

}
