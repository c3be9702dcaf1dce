/*
 * Base for the Robolectric tests. Before each test it clears the purchase flag, gives every
 * MediaPlayer source media info of 1000 ms with no prepare delay, records each created player's
 * shadow and builds MainActivity through setup. The helpers drive the UI as a user would:
 * selecting tabs, clicking menu items, building grid cells and answering the latest dialog. Each
 * helper that causes posted work runs idle afterwards. Storage permission and file picking are
 * simulated through shadows of the application, activity and content resolver.
 */
package com.renrero.hockeydj

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

/**
 * Test helper: starts MainActivity as the launcher does, keeps the media players it creates, and
 * ends it after each test. Only tests set MainActivity.purchased.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Replaced by restart and by tests that rebuild the activity, so activity reads it through a
     * getter instead of keeping its own copy.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * Keeps every player created in the test, released ones included, which is why playing()
     * filters by state.
     */
    val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun startApp() {
        // The flag is static, so a test that sets it would otherwise carry over into the next
        // test.
        MainActivity.purchased = false
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The create listener is static, so it is set again for each test to fill this instance's
        // list.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    @After
    fun endApp() {
        // Flushes pending posted work before teardown, so nothing queued by the test runs against
        // a destroyed activity.
        idle()
        controller.pause().stop().destroy()
    }

    fun restart() {
        // The old activity is destroyed first, so the new one shares only what was persisted.
        endApp()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** Runs what the main thread has posted for the next two seconds, delayed handlers included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

    fun showTab(index: Int) {
        // Selecting a tab posts work; idle lets the fragment load its sounds and show any hint
        // before the caller checks.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(index)!!.select()
        idle()
    }

    fun menu(id: Int) = shadowOf(activity).clickMenuItem(id)

    /** The view that the tab's grid shows at this position, with its listeners. */
    fun gridItem(fragment: Fragment, position: Int): View {
        val grid = fragment.requireView().findViewById<GridView>(R.id.gridview)
        // Asks the adapter for a new cell instead of reading the laid-out grid; getView inflates a
        // view each time and attaches the click listeners.
        return grid.adapter.getView(position, null, grid)
    }

    fun gridNames(fragment: Fragment): List<String> =
        (0 until fragment.requireView().findViewById<GridView>(R.id.gridview).adapter.count)
            .map { gridItem(fragment, it).findViewById<TextView>(R.id.name).text.toString() }

    /**
     * This is the most recent dialog shown, so a call must come after the action that opened the
     * dialog.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun message(dialog: Dialog = dialog()) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    fun answer(yes: Boolean) {
        // button1 is AlertDialog's positive button and button2 its negative one.
        dialog().findViewById<Button>(if (yes) android.R.id.button1 else android.R.id.button2).performClick()
        idle()
    }

    /**
     * Released players stay in the list, so only those still playing are returned.
     */
    fun playing() = players.filter { it.isReallyPlaying }

    fun grantStorage() = shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Touches the tab's + and picks a file of that many bytes in the chooser it starts. */
    fun pick(fragment: Fragment, name: String, bytes: Int, result: Int = Activity.RESULT_OK) {
        fragment.requireView().findViewById<View>(R.id.fab).performClick()
        // The fab must start a chooser for a result, and the intent it wraps must ask for audio.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("audio/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // The name ends the uri path, which FileUtils.importFile uses as the file name when the
        // query gives no display name.
        val uri = Uri.parse("content://media/external/audio/$name")
        // Registers zero-filled content of the given size, so the test can check the length of the
        // imported copy.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(bytes)))
        // Delivers the result as if the chooser had returned it; with RESULT_CANCELED nothing
        // should be imported.
        shadowOf(activity).receiveResult(chooser, result, Intent().setData(uri))
        idle()
    }
}
