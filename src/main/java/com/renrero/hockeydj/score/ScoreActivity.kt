/*
 * Lets the user add hockey games to a list of scores: the floating button checks the trial limit,
 * then opens a dialog that builds a ScoreModel from the two team names. The toolbar's up arrow
 * closes the screen with a reverse slide, and the info item shows usage help. gameScoreList is
 * held only by this activity instance, and this class only adds to it in memory.
 */
package com.renrero.hockeydj.score

import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renrero.hockeydj.AlertUtils
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R

class ScoreActivity : AppCompatActivity() {

    /**
     * Holds games added through the dialog; its size drives the trial check, and nothing in this
     * class removes entries.
     */
    private var gameScoreList = ArrayList<ScoreModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)

        setContentView(R.layout.activity_score)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        setupActionBar()
        title = "Scores"

        // Unpurchased copies may add a game only while the list holds 0 or 1 entries: with 2
        // games, size > 1 is true, so the alert shows and no dialog opens.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->

            if ((gameScoreList.size > 1) && (!MainActivity.purchased)) {
                AlertUtils.showAlert(this, "Trial Version", "Demo version only allow 2 games to be recorded.  Please purchase the full version to add unlimited games.")
                return@setOnClickListener
            }
            newGame()
        }
    }

    private fun newGame() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_shots_on_goal)
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            val teamHome = dialog.findViewById<TextView>(R.id.input_home).text
            val teamVisitor = dialog.findViewById<TextView>(R.id.input_visitor).text
            // isBlank treats whitespace-only input as empty; on failure the dialog stays open so
            // the user can correct the names.
            if (teamHome.isBlank() || teamVisitor.isBlank()) {
                AlertUtils.showAlert(this, "Scores", "Home and Visitor team names are required.")
            } else {
                // Names are trimmed before storing, and ScoreModel's defaults set the date to now
                // and every count to 0.
                gameScoreList.add(ScoreModel(teamHome.toString().trim(), teamVisitor.toString().trim()))
                dialog.dismiss()
            }
        }
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    internal fun setupActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_shots, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Runs after finish so the closing slide mirrors the entering slide set in
                // onCreate.
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                return true
            }
            R.id.action_info -> {
                AlertUtils.showAlert(this, "Scores", "↪ To Add a new Game select the + icon on the bottom of the screen.\n\n↪ To Delete a Game select the red X icon.\n\n↪ To start scoring touch a game.\n\n↪ To Share all the scores select the Share icon.")
            }
        }
        // The info branch does not return early, so after showing help it falls through to the
        // superclass result.
        return super.onOptionsItemSelected(item)
    }
}
