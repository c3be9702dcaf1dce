/*
 * Shows the saved song list and lets the user add audio files through the system picker, delete
 * them, and play one by tap or at random. The songs list is loaded from AppPreference in
 * onActivityCreated, is shared with the adapter through refreshList, and is saved back after each
 * add or delete. onAttach stores the activity that play, delete and the dialogs depend on, and the
 * adapter is built before the stored list replaces the empty starting one. The add button checks
 * the storage permission, then the demo limit, then opens the picker, and onActivityResult imports
 * the chosen file and appends it to the list.
 */
package com.renrero.hockeydj.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.AppSettings
import com.renrero.hockeydj.FileUtils
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R

import java.io.File

class SongsFragment : Fragment(), SongsAdapter.SongsAdapterListener {
    var adapter:SongsAdapter? = null
    private var mActivity: Activity? = null
    private var songs = ArrayList<SongsAdapter.SongItem>()
    private var preferences = AppSettings()
    /**
     * The request code that ties the picker's result back to this fragment in onActivityResult.
     */
    private val MY_RESULT_CODE_FILECHOOSER = 2000

    companion object {
        /**
         * A single shared instance is kept in the companion and created on the first getInstance
         * call.
         */
        private var songsFragment: SongsFragment? = null

        fun getInstance(): SongsFragment {
            if(songsFragment == null) {
                songsFragment = SongsFragment()
            }
            return(songsFragment!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return(inflater.inflate(R.layout.fragment_songs, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        // The adapter starts with the empty initial list, and the two lines after it swap in the
        // stored songs.
        adapter = SongsAdapter(songs, activity as Context, this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        preferences = AppPreference().readPreference(activity!!)
        songs = preferences.songs
        adapter?.refreshList(songs)
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (!checkPermission()) {
                showMessage("Storage permissions has not been granted.  Select Open Settings to run the Settings app and grant permissions.\n\n" +
                        "\u21AA 1. Select Permissions\n\u21AA 2. Enable Storage\n\u21AA 3. Press Back arrow\n\u21AA 4. Close Settings app\n\u21AA 5. Add a new song\n")
            } else if(songs.size > 0 && !MainActivity.purchased) {
                (activity as MainActivity).showMessage("Demo version only allow 1 song to be added." +
                        "  Please purchase the full version to add unlimited songs.")
            } else {
                doBrowseFile()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    private fun checkPermission(): Boolean {
        return(ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == MY_RESULT_CODE_FILECHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val uri: Uri? = data.data
                    // The picked content is copied through FileUtils, and the returned path is
                    // what gets stored and played.
                    val filePath = FileUtils.importFile(activity!!, uri)
                    try {
                        Log.d("SongsFragment", "filePath: $filePath")
                        var file = File(filePath)
                        // The size is stored in kilobytes: 3,145,728 bytes becomes 3072, which the
                        // adapter shows as "3 MB".
                        val size = file.length() / 1024
                        val name = file.name
                        // The song is appended to the same list the adapter holds, and the list is
                        // then saved to preferences.
                        songs.add(SongsAdapter.SongItem(name, filePath, size, false))
                        adapter?.refreshList(songs)
                        preferences.songs = songs
                        AppPreference().savePreference(activity!!, preferences)
                    }
                    catch (e: Exception) {
                        // Any exception from opening the imported path through saving is logged
                        // and reported with a toast.
                        Log.e("SongsFragment", "Error: $e")
                        Toast.makeText(activity,"Unable to add song.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onDeleteClicked(song: SongsAdapter.SongItem) {
        promptDelete(song)
    }

    override fun onPlayClicked(song: SongsAdapter.SongItem) {
        // Play goes through the attached activity, which is cast to MainActivity.
        if(mActivity != null) {
            (mActivity as MainActivity).playSoundFromFile(song)
        }
    }

    fun promptDelete(song: SongsAdapter.SongItem) {
        if(mActivity != null) {
            val builder = AlertDialog.Builder(mActivity)
            builder.setTitle("Delete Song")
            builder.setMessage("Delete the selected song?")
            builder.setPositiveButton(android.R.string.yes) { _, _ ->
                var file = File(song.path)
                // Only delete files that were imported into the app's own storage
                if (file.exists()) {
                    if(song.path.contains("com.renrero.hockeydj"))
                        file.delete()
                }
                // The entry leaves the list even when its file is kept, and its marker is then
                // removed by name in MainActivity.
                songs.remove(song)
                adapter?.refreshList(songs)
                preferences.songs = songs
                AppPreference().savePreference(mActivity!!,preferences)
                (activity as MainActivity).deleteMarker(song.name)
            }
            builder.setNegativeButton(android.R.string.no) { _, _ ->
            }
            builder.show()
        }
    }

    private fun showMessage(message: String) {
        if (mActivity != null) {
            val builder = AlertDialog.Builder(mActivity)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage(message)
            builder.setPositiveButton("Open Settings") { dialog, _ ->
                dialog.dismiss()
                // Opens this app's details page in the system Settings, where storage permission
                // can be granted.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.renrero.hockeydj")))
            }
            builder.show()
        }
    }

    fun shufflePlay() {
        if(songs.size > 0) {
            // The index is drawn from 0 to size - 1, so three songs give 0, 1 or 2, and the size
            // check avoids an empty range.
            val shuffleIndex = (0..songs.size - 1).random()
            onPlayClicked(songs[shuffleIndex])
        }
    }

    private fun doBrowseFile() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "audio/*"
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        val intent = Intent.createChooser(chooseFile, "Choose a file")
        startActivityForResult(intent, MY_RESULT_CODE_FILECHOOSER)
    }
}
