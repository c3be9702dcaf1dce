/*
 * Covers the screens reached from the main menu: shots on goal, its per-game editor, scores and
 * about. Each screen is opened by triggering it, taking the next started intent, checking its
 * target class and building that activity from the intent through setup, because Robolectric does
 * not start it itself. Games are seeded by saving a ShotsOnGoalDB through AppPreference before the
 * screen opens. Results are read from RecyclerView rows, dialog messages and the saved data.
 * Without the full version the tests expect at most two stored games and no deleting.
 */
package com.renrero.hockeydj

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrero.hockeydj.score.ScoreActivity
import com.renrero.hockeydj.shotsongoal.EditShotsOnGoalActivity
import com.renrero.hockeydj.shotsongoal.ShotsActivity
import com.renrero.hockeydj.shotsongoal.ShotsOnGoalModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.util.Date

class GamesTest : AppTest() {

    /**
     * The alert expected when a third game is added without the full version.
     */
    private val trial = "Demo version only allow 2 games to be recorded.  Please purchase the full version to add unlimited games."

    private fun <T : Activity> open(from: Activity, start: () -> Unit, type: Class<T>): T {
        start()
        // nextStartedActivity takes the intent off the queue, so each open must follow exactly one
        // start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Built from the captured intent, so any extras the caller set reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun <T : Activity> fromMenu(id: Int, type: Class<T>) = open(activity, { menu(id) }, type)

    private fun newGame(screen: Activity, home: String, visitor: String) {
        screen.findViewById<View>(R.id.fab).performClick()
        // The latest dialog is the new-game form the fab opened; its fields are filled before OK
        // is pressed.
        val dialog = dialog()
        dialog.findViewById<TextView>(R.id.input_home).text = home
        dialog.findViewById<TextView>(R.id.input_visitor).text = visitor
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        idle()
    }

    private fun storeGame(visitorShots: Int = 0): ShotsOnGoalModel {
        // Date(0) gives a fixed date for the shared CSV; home has 5 shots and visitor the given
        // count.
        val game = ShotsOnGoalModel("Oilers", "Flames", Date(0), 5, visitorShots)
        val db = ShotsOnGoalDB()
        db.events.add(game)
        // Saved before the screen opens, so the screen loads this game when it is created.
        AppPreference().saveShotsOnGoalPreference(activity, db)
        return game
    }

    private fun row(shots: ShotsActivity, position: Int): View {
        val list = shots.findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView creates holders only after a layout pass; measuring and laying out at 320
        // by 480 makes the first rows findable.
        list.measure(0, 0)
        list.layout(0, 0, 320, 480)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun upReturns(screen: Activity) {
        shadowOf(screen).clickMenuItem(android.R.id.home)
        // The up button must finish the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun shotsOnGoalAddsGamesNewestFirstUpToTheTrialLimit() {
        storeGame()
        val shots = fromMenu(R.id.action_shots, ShotsActivity::class.java)
        assertEquals("Shots on Goal", shots.title)
        newGame(shots, "Jets", "")
        // An empty visitor name gets the required-names alert instead of a new game.
        assertEquals("Home and Visitor team names are required.", message())
        newGame(shots, "Jets", "Kings")
        val today = DateFormat.getDateInstance(DateFormat.FULL).format(Date())
        // The new game is row 0, with today's full date and no shots, above the stored Oilers
        // game, so games are listed newest first.
        assertEquals(listOf(today, "Jets [0]", "Kings [0]"), listOf(R.id.tv_date, R.id.tv_home, R.id.tv_visitor).map { text(row(shots, 0), it) })
        assertEquals("Oilers [5]", text(row(shots, 1), R.id.tv_home))
        shots.findViewById<View>(R.id.fab).performClick()
        // The stored game plus Jets makes two, so a third is refused.
        assertEquals(trial, message())
        // The saved order matches the list, newest first.
        assertEquals(listOf("Jets", "Oilers"), AppPreference().readShotsOnGoalPreference(activity).events.map { it.home })
    }

    @Test
    fun deletingAGameNeedsTheFullVersionAndAsksFirst() {
        storeGame()
        val shots = fromMenu(R.id.action_shots, ShotsActivity::class.java)
        // Without the full version, deleting shows the purchase message and asks nothing.
        row(shots, 0).findViewById<View>(R.id.layout_delete).performClick()
        assertEquals("Please purchase the full version to add unlimited games.", message())
        MainActivity.purchased = true
        row(shots, 0).findViewById<View>(R.id.layout_delete).performClick()
        // With the flag set the prompt names the game as visitor @ home.
        assertEquals("Delete Flames @ Oilers game?", message())
        answer(yes = true)
        // Confirming empties both the list and the saved data.
        assertEquals(0, shots.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertTrue(AppPreference().readShotsOnGoalPreference(activity).events.isEmpty())
    }

    @Test
    fun shareSendsTheGamesAsCsvAndInfoShowsTheHelp() {
        val game = storeGame(visitorShots = 3)
        val shots = fromMenu(R.id.action_shots, ShotsActivity::class.java)
        shadowOf(shots).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(shots).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Commas in the date become spaces so they do not split the CSV field; the expected date
        // is formatted the same way, in the local time zone.
        val date = DateFormat.getDateInstance(DateFormat.FULL).format(game.datetime).replace(",", " ")
        // Columns put the visitor before home, while the model takes home first: Flames 3, Oilers
        // 5.
        assertEquals("Date,Visitor,Shots,Home,Shots\n$date,Flames,3,Oilers,5\n",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(shots).clickMenuItem(R.id.action_info)
        // The info item shows the help text for adding games.
        assertTrue(message().startsWith("\u21AA To Add a new Game select the + icon"))
        upReturns(shots)
    }

    @Test
    fun touchingATeamCountsAShotThatTheListShows() {
        storeGame()
        val shots = fromMenu(R.id.action_shots, ShotsActivity::class.java)
        // Touching a row's shots area opens the editor for that game.
        val edit = open(shots, { row(shots, 0).findViewById<View>(R.id.layout_shots).performClick() }, EditShotsOnGoalActivity::class.java)
        assertEquals("Flames @ Oilers", edit.title)
        edit.findViewById<View>(R.id.layout_home_team).performClick()
        edit.findViewById<View>(R.id.layout_visitor_team).performClick()
        // Each touch adds one shot, so home goes from 5 to 6 and visitor from 0 to 1.
        assertEquals("6", text(edit.window.decorView, R.id.tv_home_shots))
        shadowOf(edit).clickMenuItem(R.id.action_info)
        assertEquals("\u21AA To add a shot on goal touch the team name on the screen.", message())
        upReturns(edit)
        // The editor was started for a result; once that result is delivered, even as cancelled,
        // the list shows the counts the editor saved.
        shadowOf(shots).receiveResult(shadowOf(shots).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("Oilers [6]", "Flames [1]"), listOf(R.id.tv_home, R.id.tv_visitor).map { text(row(shots, 0), it) })
    }

    @Test
    fun scoresRecordsGamesUpToTheTrialLimit() {
        val scores = fromMenu(R.id.action_scores, ScoreActivity::class.java)
        assertEquals("Scores", scores.title)
        newGame(scores, "", "Kings")
        assertEquals("Home and Visitor team names are required.", message())
        newGame(scores, "Jets", "Kings")
        // Scores starts empty, so these two games reach the limit.
        newGame(scores, "Stars", "Wild")
        scores.findViewById<View>(R.id.fab).performClick()
        assertEquals(trial, message())
        shadowOf(scores).clickMenuItem(R.id.action_info)
        assertTrue(message().startsWith("\u21AA To Add a new Game select the + icon"))
        upReturns(scores)
    }

    @Test
    fun aboutLinksOpen() {
        val about = fromMenu(R.id.action_about, AboutActivity::class.java)
        val links = listOf(R.id.email_text, R.id.textViewWebsite, R.id.review_text).map {
            val view = about.findViewById<TextView>(it)
            (view.text as Spanned).getSpans(0, view.text.length, URLSpan::class.java).single().onClick(view)
            shadowOf(about).nextStartedActivity.dataString
        }
        assertEquals(listOf("mailto:info@app-support.example", "http://www.app-maker.example",
            "https://play.google.com/store/apps/details?id=com.renrero.hockeydj&hl=en"), links)
        upReturns(about)
    }
}
