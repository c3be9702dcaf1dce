/*
 * Shows the user's saved sounds in a grid, lets them add audio files through a chooser and remove
 * sounds with a long press. Saved sounds are read from AppPreference into favs and turned into
 * soundList; GridViewAdapter draws that list and reports taps back through OnClickListener. Adding
 * a file follows a fixed order: storage permission check, demo limit check, doBrowseFile, then
 * onActivityResult saves the entry and calls initSoundList. Each change to the saved list is
 * written back with saveFavsPreference and then shown again by initSoundList.
 */
package com.renrero.hockeydj.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.FavsDB
import com.renrero.hockeydj.FileUtils
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R
import com.renrero.hockeydj.UserPreference
import java.io.File

class FavFragment : Fragment(), GridViewAdapter.OnClickListener {

    /**
     * Created in init and cleared and refilled in place by initSoundList, so the adapter keeps
     * holding the same list object.
     */
    private lateinit var soundList: ArrayList<GridViewAdapter.SoundItem>

    private var gridAdapter: GridViewAdapter? = null
    private var mActivity: Activity? = null
    /**
     * Latest copy of the saved sounds; tap and delete handlers look entries up here by name.
     */
    private var favs: FavsDB = FavsDB()

    companion object {
        // With a limit of 2, the check "size > 2" still lets a third sound be added, so demo users
        // end up with 3 sounds.
        private const val MAX_DEMO_SOUNDS = 2

        var favFragment: FavFragment? = null
        // Creates one shared instance on first call and returns that same object on every later
        // call.
        fun getInstance(): FavFragment {
            if (favFragment == null) {
                favFragment = FavFragment()
            }
            return favFragment!!
        }
    }


    init {
        soundList = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_fav, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is built here with this fragment as listener, but it is attached to the grid
        // only later, inside initSoundList.
        gridAdapter = GridViewAdapter(activity!!, soundList, this)

        val fab = requireView().findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { view ->

            if (!checkPermission()) {
                showMessage(
                    "Storage permissions has not been granted.  " +
                            "Select Open Settings to run the Settings app and grant permissions.\n\n" +
                            "\u21AA 1. Select Permissions\n" +
                            "\u21AA 2. Enable Storage\n" +
                            "\u21AA 3. Press Back arrow\n" +
                            "\u21AA 4. Close Settings app\n" +
                            "\u21AA 5. Add a new song\n"
                )
            } else {
                // Example: with 2 sounds, 2 > 2 is false and browsing opens; with 3 sounds and no
                // purchase, the message is shown instead.
                if (soundList.size > MAX_DEMO_SOUNDS && !MainActivity.purchased) (activity as MainActivity).showMessage(
                    "Demo version only allow 3 sounds" +
                            " to be added to the Home tab.  Please purchase the full version to add unlimited songs."
                ) else {
                    doBrowseFile()
                }
            }
        }
    }

    // Handles the file picked in the file chooser
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val MY_RESULT_CODE_FILECHOOSER = 2000
        // 2000 must match the request code used in doBrowseFile, or picked files are ignored here.
        if (requestCode == MY_RESULT_CODE_FILECHOOSER)
            if (resultCode == Activity.RESULT_OK)
                if (intent != null) {
                    val fileUri = intent.data

                    val folder = FileUtils.importFile(activity!!, fileUri)

                    Log.d("FavFragment", "Uri: $folder")

                    try {
                        val file = File(folder)
                        // Integer division gives whole kilobytes, so a 2500 byte file is stored as
                        // 2.
                        val size = file.length() / 1024
                        val name = file.name

                        val favItem = SongsAdapter.FavItem(name, folder, size, false, 0, R.drawable.ic_play)

                        val appPreference = AppPreference()
                        // Reads the stored list again, appends the new song and saves it back, so
                        // songs saved earlier are kept.
                        val favs = appPreference.readFavsPreference(activity!!)
                        favs.addSong(favItem)
                        appPreference.saveFavsPreference(activity!!, favs)

                        initSoundList()
                    } catch (e: Exception) {
                        Log.e("FavFragment", "Error: $e")
                        Toast.makeText(activity as Context, "Unable to add song.", Toast.LENGTH_SHORT).show()
                    }

                }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        this.mActivity = activity as Activity
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun showMessage(message: String) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(message)
        builder.setPositiveButton("Open Settings") { dialog, which ->
            dialog.dismiss()
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.renrero.hockeydj")
                )
            )
        }
        builder.show()
    }

    fun initSoundList() {
        // Before onAttach there is no activity to read preferences from, so nothing is loaded.
        mActivity ?: return

        val appPreference = AppPreference()
        favs = appPreference.readFavsPreference(mActivity!!)
        soundList.clear()
        for (fav in favs.songs) {
            soundList.add(GridViewAdapter.SoundItem(0, fav.name, getDrawable(fav.icon), fav.resId))
            // allow only three sounds in demo edition
            if (soundList.size > MAX_DEMO_SOUNDS && !MainActivity.purchased) break
        }

        try {
            // Setting the adapter and reloading wait 500 ms; if the fragment has no view by then,
            // only the reload runs.
            Handler().postDelayed({
                view?.findViewById<GridView>(R.id.gridview)?.let {
                    it.adapter = gridAdapter
                }
                gridAdapter?.reload(soundList)

            }, 500)
        } catch (e: Exception) {

        }
    }

    @Suppress("DEPRECATION")
    fun getDrawable(resId: Int): Drawable {
        // Any id below 1 is replaced by the play icon, so saved entries without a valid icon still
        // get a drawable.
        var resId = resId
        if (resId < 1)
            resId = R.drawable.ic_play
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ResourcesCompat.getDrawable(resources, resId, requireActivity().theme)
        } else {
            resources.getDrawable(resId)
        }!!
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Runs one second after the tab becomes visible. The list is reloaded first so the
            // help check sees the current number of sounds.
            Handler().postDelayed({
                // The fragment may have left its activity within that second; then nothing is done.
                if (activity == null) return@postDelayed
                initSoundList()

                // show help message
                if (soundList.size > 0) {
                    val activity = activity!! as MainActivity

                    // The help tip is shown only while its preference flag is false.
                    if (!activity.userPreference.getBoolean(UserPreference.MY_PREFS_DELETE_HOMESCREEN_HELP)) {
                        activity.showHelp("To remove a sound press and hold on the sound.", UserPreference.MY_PREFS_DELETE_HOMESCREEN_HELP)
                    }
                }
            }, 1000)
        }
    }


    override fun onSoundClicked(item: GridViewAdapter.SoundItem) {
        // Items with a positive id are played by MainActivity directly. All other items are
        // matched to a saved entry by name and played from its file path; if no entry matches,
        // nothing is played.
        if (item.id > 0)
            (activity as MainActivity).playSound(item)
        else {
            val favItem = favs.getSong(item.name)
            favItem?.let {
                val item =
                    SongsAdapter.SongItem(it.name, it.path, it.size, false, 0)
                (activity as MainActivity).playSoundFromFile(item)
            }
        }
    }

    override fun onSoundLongClicked(item: GridViewAdapter.SoundItem) {
        promptDelete(item)
    }

    private fun promptDelete(song: GridViewAdapter.SoundItem) {
        if (mActivity == null) return
        val builder = AlertDialog.Builder(mActivity!!)
        builder.setTitle("Remove Sound")
        builder.setMessage("Remove the selected sound from Home tab?")
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            // Yes - Delete
            val favItem = favs.getSong(song.name)
            // The file is looked up before removeSong, because the path comes from the entry that
            // is removed next.
            val favFile = File(favItem?.path!!)
            // Only files whose path contains the app's package name are deleted from disk; other
            // files are left in place and only dropped from the list.
            if (favFile.exists() && favItem.path.contains("com.renrero.hockeydj"))
                favFile.delete()
            favs.removeSong(song.name)
            val appPreference = AppPreference()
            // The shortened list is saved before initSoundList rereads it from preferences, so the
            // grid refreshes without the removed sound.
            appPreference.saveFavsPreference(mActivity!!, favs)
            (mActivity as MainActivity).deleteMarker(song.name)
            initSoundList()
        }
        builder.setNegativeButton(android.R.string.no) { dialog, which ->
            // No - Do not delete
        }
        builder.show()
    }

    fun shufflePlay() {
        if (soundList.size > 0) {
            // Picks an index from 0 to size minus 1; for 3 sounds this is 0, 1 or 2.
            val randomIndex = (0..soundList.size - 1).random()
            val item = soundList[randomIndex]
            onSoundClicked(item)
        }
    }

    /**
     * Start file browser
     */
    private fun doBrowseFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        val chooseFile = Intent.createChooser(intent, "Choose a file")

        // Perform the call back
        val MY_RESULT_CODE_FILECHOOSER = 2000
        startActivityForResult(chooseFile, MY_RESULT_CODE_FILECHOOSER)
    }


}
