/*
 * Shows the saved shots-on-goal games in a list and lets the user add, delete, open or share them.
 * On creation it loads a ShotsOnGoalDB through AppPreference, hands that DB's events list to a
 * ShotsAdapter, and receives row taps back through ShotsAdapterListener. Each add or delete
 * changes the shared shotsOnGoals list, refreshes the adapter with it, copies it into
 * preferences.events and saves through AppPreference, in that order. Opening a game starts
 * EditShotsOnGoalActivity with the game and its index, and on return the list is reloaded from
 * storage and pushed to the adapter. Adding past two games and any deleting require
 * MainActivity.purchased.
 */
package com.renrero.hockeydj.shotsongoal

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renrero.hockeydj.AlertUtils
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R
import com.renrero.hockeydj.ShotsOnGoalDB
import java.text.DateFormat
import java.util.Collections

class ShotsActivity : AppCompatActivity(), ShotsAdapter.ShotsAdapterListener {

    /**
     * Set in onCreate once the stored list is loaded and null before that, which is why every
     * caller uses a safe call.
     */
    private var adapter: ShotsAdapter? = null
    /**
     * After each refreshList this is the same list object the adapter holds, so adds and removes
     * made here are what the adapter shows once it is notified.
     */
    private var shotsOnGoals: ArrayList<ShotsOnGoalModel> = ArrayList()
    /**
     * The default instance is replaced by the stored one in onCreate and again after each return
     * from the edit screen, and its events field is overwritten with shotsOnGoals before every
     * save.
     */
    private var preferences: ShotsOnGoalDB = ShotsOnGoalDB()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
        setContentView(R.layout.activity_shots)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        setupActionBar()

        title = "Shots on Goal"

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // Unpurchased users may add games only while fewer than two exist: with 0 or 1 saved
            // games newGame runs, and with 2 the trial alert shows instead.
            if (shotsOnGoals.size > 1 && !MainActivity.purchased) {
                AlertUtils.showAlert(this, "Trial Version", "Demo version only allow 2 games to be recorded.  Please purchase the full version to add unlimited games.")
            }
            else {
                newGame()
            }
        }

        preferences = AppPreference().readShotsOnGoalPreference(this)
        shotsOnGoals = preferences.events
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter receives the loaded list object itself rather than a copy of it.
        adapter = ShotsAdapter(shotsOnGoals, this, this)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Setup Action Bar
     * Set home icon as back icon
     */
    internal fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Inflate Action Menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_shots, menu)

        return true
    }

    /**
     * On action Menu click
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home case returns true directly; share and info run their action and then still
        // return the superclass result.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Called right after finish so this slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                return true
            }
            R.id.action_share -> shareShots()
            R.id.action_info -> AlertUtils.showAlert(this, "Shots On Goal", "\u21AA To Add a new Game select the + icon on the bottom of the screen.\n\n\u21AA To Delete a Game select the red X icon.\n\n\u21AA To start counting shots touch a game.\n\n\u21AA To Share all the shots select the Share icon.")
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Add new shots on goal game for both teams
     */
    fun newGame() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_shots_on_goal)

        val btnOk : Button = dialog.findViewById(R.id.btn_ok)
        val btnCancel : Button = dialog.findViewById(R.id.btn_cancel)

        // Team names are read only when OK is pressed, and on blank input the dialog stays open so
        // the user can correct it.
        btnOk.setOnClickListener {
            val teamHome : TextView = dialog.findViewById(R.id.input_home)
            val teamVisitor : TextView = dialog.findViewById(R.id.input_visitor)

            // Empty names and names made only of spaces are rejected.
            if (teamHome.text.isBlank() || teamVisitor.text.isBlank()) {
                AlertUtils.showAlert(this, "Shots On Goal", "Home and Visitor team names are required.")
            }
            else {
                // Names are trimmed before storing, so " Hawks " becomes "Hawks", and datetime
                // defaults to this moment. The comparator below compares next against current,
                // which sorts newest first, so the new game lands at index 0.
                val shotsOnGoal = ShotsOnGoalModel(teamHome.text.toString().trim(), teamVisitor.text.toString().trim())
                // add to existing list
                shotsOnGoals.add(shotsOnGoal)
                // sort list b4 update adapter
                Collections.sort(shotsOnGoals, { current, next -> next.datetime.compareTo(current.datetime)})
                // update adapter with sorted list set
                adapter?.refreshList(shotsOnGoals)
                // update preference
                preferences.events = shotsOnGoals
                // Saving follows the adapter refresh, so storage and the list on screen hold the
                // same order.
                AppPreference().saveShotsOnGoalPreference(this, preferences)
                dialog.dismiss()
            }
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Delete game from list
     */
    override fun onDeleteClicked(shots: ShotsOnGoalModel) {
        // Unpurchased users cannot delete at all: the alert is shown and the list is left
        // unchanged.
        if (!MainActivity.purchased) {
            AlertUtils.showAlert(this, "Trial Version", "Please purchase the full version to add unlimited games.")
        }
        else {
            promptDelete(shots)
        }
    }

    /**
     * Edit game
     * @param index game's index to update
     */
    override fun onViewClicked(index: Int, shots: ShotsOnGoalModel) {
        // The game travels as a Serializable extra together with its list position, under the keys
        // in the companion object.
        val intent = Intent(this, EditShotsOnGoalActivity::class.java)
        intent.putExtra(SHOTS_ON_GOAL, shots)
        intent.putExtra(SHOT_INDEX, index)
        // Request code 1 is not checked on return, because onActivityResult reloads for any
        // result.
        startActivityForResult(intent, 1)
    }

    /**
     * Refresh game list after returning from the edit screen
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloading replaces both preferences and the list object, so refreshList must follow to
        // point the adapter at the new list; without it, later adds and deletes would change a
        // list the adapter no longer shows.
        preferences = AppPreference().readShotsOnGoalPreference(this)
        shotsOnGoals = preferences.events
        adapter?.refreshList(shotsOnGoals)
    }

    /**
     * Prompt confirmation before deleting game from list
     */
    private fun promptDelete(shot: ShotsOnGoalModel) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Shots On Goal")
        // The message puts visitor before home, for example "Delete Hawks @ Bears game?".
        builder.setMessage("Delete " + shot.visitor + " @ " + shot.home + " game?")
        // remove relies on data-class equality, so it drops the first entry whose fields all match
        // the tapped game.
        builder.setPositiveButton(android.R.string.yes, { dialog, which ->
            // update existing list and preference
            shotsOnGoals.remove(shot)
            adapter?.refreshList(shotsOnGoals)
            preferences.events = shotsOnGoals
            AppPreference().saveShotsOnGoalPreference(this, preferences)
        })
        builder.setNegativeButton(android.R.string.no, { dialog, which ->
            // back out
        })
        builder.show()
    }

    /**
     * Share game result using preferred app
     */
    private fun shareShots() {
        // Builds a CSV body with a header and then one row per game, in the current list order.
        var body = "Date,Visitor,Shots,Home,Shots\n"
        for (shot in shotsOnGoals) {
            // Commas in the full-style date are turned into spaces so the date stays in a single
            // CSV column.
            val date = DateFormat.getDateInstance(DateFormat.FULL).format(shot.datetime).replace(",", " ")
            body += date+ "," + shot.visitor + "," + shot.visitorShots+ "," + shot.home + "," + shot.homeShots.toString() + "\n"
        }

        // The chooser lets the user pick any app that accepts plain text.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        startActivity(Intent.createChooser(shareIntent, "Share Shots On Goal"))
    }

    companion object {
        /**
         * Keys of the extras that carry a game and its index to EditShotsOnGoalActivity.
         */
        const val SHOTS_ON_GOAL = "shots_on_goal"
        const val SHOT_INDEX = "shot_index"
    }
}
