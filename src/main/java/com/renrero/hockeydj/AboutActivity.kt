/*
 * An about screen that slides in from the right, shows three tappable links built from HTML
 * anchors (a support mail link, a website and a store review page) and slides back out when the up
 * arrow finishes it. The up arrow is turned on in setupActionBar, and onOptionsItemSelected
 * handles its press.
 */
package com.renrero.hockeydj

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right)
        setContentView(R.layout.activity_about)

        setupActionBar()
        title = "About"
        findViewById<TextView>(R.id.email_text).text = Html.fromHtml("<a href=\"mailto:info@app-support.example\">Contact support</a>")
        // Without LinkMovementMethod the anchor shows only as styled text, and a tap does not open
        // the link.
        findViewById<TextView>(R.id.email_text).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.textViewWebsite).text = Html.fromHtml("<a href=\"http://www.app-maker.example\">http://www.app-maker.example</a>")
        findViewById<TextView>(R.id.textViewWebsite).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.review_text).text = Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=com.renrero.hockeydj&hl=en\">Add Review</a>")
        findViewById<TextView>(R.id.review_text).movementMethod = LinkMovementMethod.getInstance()

    }

    internal fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Called after finish so that this exit animation replaces the default one for the
                // closing activity.
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
