/*
 * Shows one shots-on-goal record and counts shots for each team: tapping a team's panel adds one
 * to that side, redraws the number with a scale animation, and writes the change back. The record
 * arrives through the intent, while the full list of records is loaded from AppPreference at
 * start. saveShots replaces the entry at the given index and stores the whole list again. Because
 * both show methods save, every redraw persists the list, including the two in onCreate.
 */
package com.renrero.hockeydj.shotsongoal

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renrero.hockeydj.AlertUtils
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.R
import com.renrero.hockeydj.ShotsOnGoalDB

class EditShotsOnGoalActivity : AppCompatActivity() {

    private var shotsOnGoalModel: ShotsOnGoalModel? = null
    /**
     * Replaced in onCreate by the stored list; the default instance only covers the time before
     * that.
     */
    private var preferences = ShotsOnGoalDB()
    /**
     * A value of -1 means no index was passed; counts then change on screen but are never saved.
     */
    private var shotsIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)

        setContentView(R.layout.activity_edit_shots_on_goal)
        preferences = AppPreference().readShotsOnGoalPreference(this)
        setupActionBar()

        // The hard cast throws if the extra is absent, so the caller must always supply a record;
        // the later !! uses rely on this.
        shotsOnGoalModel = intent.getSerializableExtra(ShotsActivity.SHOTS_ON_GOAL) as ShotsOnGoalModel
        shotsIndex = intent.getIntExtra(ShotsActivity.SHOT_INDEX, -1)

        findViewById<TextView>(R.id.tv_home).text = shotsOnGoalModel?.home
        findViewById<TextView>(R.id.tv_visitor).text = shotsOnGoalModel?.visitor

        this.title = "${shotsOnGoalModel?.visitor } @ ${shotsOnGoalModel?.home }"

        showHomeShots()
        showVisitorShots()

        findViewById<RelativeLayout>(R.id.layout_home_team).setOnClickListener {

            val shake = AnimationUtils.loadAnimation(this, R.anim.scale)
            // For example, homeShots 3 becomes 4, the label shows "4", and events[shotsIndex] is
            // saved with the new value.
            shotsOnGoalModel?.homeShots = (shotsOnGoalModel?.homeShots)!! + 1
            showHomeShots()
            findViewById<TextView>(R.id.tv_home_shots).startAnimation(shake)
        }

        findViewById<RelativeLayout>(R.id.layout_visitor_team).setOnClickListener {

            val shake = AnimationUtils.loadAnimation(this, R.anim.scale)
            shotsOnGoalModel?.visitorShots = (shotsOnGoalModel?.visitorShots)!! + 1
            showVisitorShots()
            findViewById<TextView>(R.id.tv_visitor_shots).startAnimation(shake)
        }
    }

    private fun showHomeShots() {

        findViewById<TextView>(R.id.tv_home_shots).text = shotsOnGoalModel?.homeShots.toString()
        saveShots()
    }

    private fun showVisitorShots() {

        findViewById<TextView>(R.id.tv_visitor_shots).text = shotsOnGoalModel?.visitorShots.toString()
        saveShots()
    }

    private fun saveShots() {

        if (shotsIndex != -1) {
            // The index must lie within the stored events list, or this assignment throws; the
            // loaded list must still match the one the caller indexed.
            preferences.events[shotsIndex] = shotsOnGoalModel!!
            AppPreference().saveShotsOnGoalPreference(this, preferences)
        }
    }


    internal fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                return true
            }
            // Shows help without returning, so control then reaches the superclass result below.
            R.id.action_info -> {
                AlertUtils.showAlert(this, "Shots On Goal", "↪ To add a shot on goal touch the team name on the screen.")
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
