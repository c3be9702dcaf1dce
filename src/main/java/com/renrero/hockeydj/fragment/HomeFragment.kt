/*
 * Shows a grid of 38 built-in sounds and passes the user's taps to MainActivity. Once the activity
 * exists, initSoundList rebuilds soundList and binds it to the GridView through a GridViewAdapter,
 * which calls back into onSoundClicked and onSoundLongClicked. A tap plays the sound unless it is
 * locked: indexes above 6 are locked until a purchase. A long press asks to add the sound to the
 * favourites kept by AppPreference, then tells MainActivity to refresh its favourites view. When
 * the tab becomes visible, a help tip is shown if its preference flag is still false.
 */
package com.renrero.hockeydj.fragment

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
import com.renrero.hockeydj.MainActivity
import com.renrero.hockeydj.R
import com.renrero.hockeydj.UserPreference

/**
 * Implements the adapter's click callback, so the grid's taps and long presses arrive in this
 * fragment.
 */
class HomeFragment : Fragment(), GridViewAdapter.OnClickListener {

    companion object {
        /**
         * Cached instance shared by every caller of getInstance.
         */
        private var homeFragment: HomeFragment? = null

        /**
         * Creates the fragment on the first call and returns that same object on every later call.
         */
        fun getInstance(): HomeFragment {
            if( homeFragment == null)
                homeFragment = HomeFragment()

            return homeFragment!!
        }
    }

    /**
     * Each item's index equals its position in this list (0 to 37), and promptAddHomeScreen
     * depends on that when it reads soundList[song.index].
     */
    var soundList : ArrayList<GridViewAdapter.SoundItem> = ArrayList<GridViewAdapter.SoundItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * By this point the view from onCreateView exists and the fragment is attached, which the
     * non-null assertions on context and view depend on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initSoundList clears the list before filling it, so running this again does not
        // duplicate the grid entries.
        initSoundList()
        // Passing this as the listener routes grid clicks to onSoundClicked and
        // onSoundLongClicked.
        val adapter = GridViewAdapter(context!!, soundList, this)
        view!!.findViewById<GridView>(R.id.gridview).adapter = adapter
    }

    /**
     * Only the change to visible triggers the help check; becoming hidden does nothing beyond the
     * superclass call.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Posting to a Handler on the current thread's looper defers the help check until the
            // current message finishes. It then reads the activity, which must be a MainActivity.
            Handler().post {
                val mainActivity = activity!! as MainActivity
                // The tip appears only while this preference flag is false, and its key is handed
                // to showHelp along with the text.
                if (!mainActivity.userPreference.getBoolean(UserPreference.MY_PREFS_ADD_HOMESCREEN_HELP))
                    mainActivity.showHelp("To add a sound to the Home tab press and hold on the sound.", UserPreference.MY_PREFS_ADD_HOMESCREEN_HELP)
            }
        }
    }

    /**
     * Each item carries its index, display name, icon drawable, raw sound resource and icon
     * resource id. The icon resource is kept as an id as well as a drawable because favourites
     * store only the id.
     */
    private fun initSoundList() {
        soundList.clear()

        // Keep the first argument equal to the list position. Shifting or removing an entry breaks
        // the soundList[song.index] lookup and moves the unlock boundary at index 6.
        soundList.add(GridViewAdapter.SoundItem(0, "Canada", getDrawable(R.drawable.ic_canada), R.raw.ocanada, R.drawable.ic_canada))
        soundList.add(GridViewAdapter.SoundItem(1, "USA", getDrawable(R.drawable.ic_united_states_of_america), R.raw.the_star_spangled_banner, R.drawable.ic_united_states_of_america))
        soundList.add(GridViewAdapter.SoundItem(2, "OneMinute", getDrawable(R.drawable.ic_stopwatch), R.raw.one_minute_left, R.drawable.ic_stopwatch))
        soundList.add(GridViewAdapter.SoundItem(3, "LastMinute", getDrawable(R.drawable.ic_stopwatch), R.raw.last_minute, R.drawable.ic_stopwatch))
        soundList.add(GridViewAdapter.SoundItem(4, "Goal", getDrawable(R.drawable.ic_hockey_goal), R.raw.hockey_goal_horn, R.drawable.ic_hockey_goal))
        soundList.add(GridViewAdapter.SoundItem(5, "PowerPlay", getDrawable(R.drawable.ic_hockey_goal), R.raw.its_a_powerplay_goal, R.drawable.ic_hockey_goal))
        soundList.add(GridViewAdapter.SoundItem(6, "Buzzer", getDrawable(R.drawable.ic_horn2), R.raw.buzzer, R.drawable.ic_horn2))
        soundList.add(GridViewAdapter.SoundItem(7, "Avalanche", getDrawable(R.drawable.ic_colorado_avalanche), R.raw.colorado_avalanche, R.drawable.ic_colorado_avalanche))
        soundList.add(GridViewAdapter.SoundItem(8, "BlackHawks", getDrawable(R.drawable.ic_chicago_blackhawks), R.raw.chicago_blackhawks, R.drawable.ic_chicago_blackhawks))
        soundList.add(GridViewAdapter.SoundItem(9, "Blues", getDrawable(R.drawable.ic_st_louis_blues), R.raw.st_louis_blues, R.drawable.ic_st_louis_blues))
        soundList.add(GridViewAdapter.SoundItem(10, "BlueJackets", getDrawable(R.drawable.ic_columbus_blue_jackets), R.raw.columbus_blue_jackets, R.drawable.ic_columbus_blue_jackets))
        soundList.add(GridViewAdapter.SoundItem(11, "Bruins", getDrawable(R.drawable.ic_boston_bruins), R.raw.boston_bruins, R.drawable.ic_boston_bruins))
        soundList.add(GridViewAdapter.SoundItem(12, "Canadiens", getDrawable(R.drawable.ic_montreal_canadiens), R.raw.montreal_canadiens, R.drawable.ic_montreal_canadiens))
        soundList.add(GridViewAdapter.SoundItem(13, "Canucks", getDrawable(R.drawable.ic_vancouver_canucks), R.raw.vancouver_canucks, R.drawable.ic_vancouver_canucks))
        soundList.add(GridViewAdapter.SoundItem(14, "Capitals", getDrawable(R.drawable.ic_washington_capitals), R.raw.washington_capitals, R.drawable.ic_washington_capitals))
        soundList.add(GridViewAdapter.SoundItem(15, "Coyotes", getDrawable(R.drawable.ic_arizona_coyotes), R.raw.arizona_coyotes, R.drawable.ic_arizona_coyotes))
        soundList.add(GridViewAdapter.SoundItem(16, "Devils", getDrawable(R.drawable.ic_new_jersey_devils), R.raw.new_jersey_devils, R.drawable.ic_new_jersey_devils))
        soundList.add(GridViewAdapter.SoundItem(17, "Ducks", getDrawable(R.drawable.ic_anaheim_ducks), R.raw.anaheim_ducks, R.drawable.ic_anaheim_ducks))
        soundList.add(GridViewAdapter.SoundItem(18, "Flyers", getDrawable(R.drawable.ic_philadelphia_flyers), R.raw.philadelphia_flyers, R.drawable.ic_philadelphia_flyers))
        soundList.add(GridViewAdapter.SoundItem(19, "Flames", getDrawable(R.drawable.ic_calgary_flames), R.raw.calgary_flames, R.drawable.ic_calgary_flames))
        soundList.add(GridViewAdapter.SoundItem(20, "Hurricanes", getDrawable(R.drawable.ic_carolina_hurricanes), R.raw.carolina_hurricanes, R.drawable.ic_carolina_hurricanes))
        soundList.add(GridViewAdapter.SoundItem(21, "Islanders", getDrawable(R.drawable.ic_newyork_islanders), R.raw.new_york_islanders, R.drawable.ic_newyork_islanders))
        soundList.add(GridViewAdapter.SoundItem(22, "Jets", getDrawable(R.drawable.ic_winnipeg_jets), R.raw.winnipeg_jets, R.drawable.ic_winnipeg_jets))
        soundList.add(GridViewAdapter.SoundItem(23, "Kings", getDrawable(R.drawable.ic_los_angeles_kings), R.raw.los_angeles_kings, R.drawable.ic_los_angeles_kings))
        soundList.add(GridViewAdapter.SoundItem(24, "GoldenKnights", getDrawable(R.drawable.ic_vegas_golden_knights), R.raw.vegas_golden_knights, R.drawable.ic_vegas_golden_knights))
        soundList.add(GridViewAdapter.SoundItem(25, "Lightning", getDrawable(R.drawable.ic_tampa_bay_lightning), R.raw.tampa_bay_lightning, R.drawable.ic_tampa_bay_lightning))
        soundList.add(GridViewAdapter.SoundItem(26, "MapleLeafs", getDrawable(R.drawable.ic_toronto_maple_leafs), R.raw.toronto_maple_leafs, R.drawable.ic_toronto_maple_leafs))
        soundList.add(GridViewAdapter.SoundItem(27, "Oilers", getDrawable(R.drawable.ic_edmonton_oilers), R.raw.edmonton_oilers, R.drawable.ic_edmonton_oilers))
        soundList.add(GridViewAdapter.SoundItem(28, "Panthers", getDrawable(R.drawable.ic_florida_panthers), R.raw.florida_panthers, R.drawable.ic_florida_panthers))
        soundList.add(GridViewAdapter.SoundItem(29, "Penguins", getDrawable(R.drawable.ic_pittsburgh_penguins), R.raw.pittsburgh_penguins, R.drawable.ic_pittsburgh_penguins))
        soundList.add(GridViewAdapter.SoundItem(30, "Predators", getDrawable(R.drawable.ic_nashville_predators), R.raw.nashville_predators, R.drawable.ic_nashville_predators))
        soundList.add(GridViewAdapter.SoundItem(31, "Rangers", getDrawable(R.drawable.ic_new_york_rangers), R.raw.new_york_rangers, R.drawable.ic_new_york_rangers))
        soundList.add(GridViewAdapter.SoundItem(32, "RedWings", getDrawable(R.drawable.ic_detroit_red_wings), R.raw.detroit_red_wings, R.drawable.ic_detroit_red_wings))
        soundList.add(GridViewAdapter.SoundItem(33, "Sabres", getDrawable(R.drawable.ic_buffalo_sabres), R.raw.buffalo_sabres, R.drawable.ic_buffalo_sabres))
        soundList.add(GridViewAdapter.SoundItem(34, "Senators", getDrawable(R.drawable.ic_ottawa_senators), R.raw.ottawa_senators, R.drawable.ic_ottawa_senators))
        soundList.add(GridViewAdapter.SoundItem(35, "Sharks", getDrawable(R.drawable.ic_sanjose_sharks), R.raw.san_jose_sharks, R.drawable.ic_sanjose_sharks))
        soundList.add(GridViewAdapter.SoundItem(36, "Stars", getDrawable(R.drawable.ic_dallas_stars), R.raw.dallas_stars, R.drawable.ic_dallas_stars))
        soundList.add(GridViewAdapter.SoundItem(37, "Wild", getDrawable(R.drawable.ic_minnesota_wild), R.raw.minnesota_wild, R.drawable.ic_minnesota_wild))
    }

    /**
     * API 21 and later use the theme-aware overload with the activity's theme, and older versions
     * use the single-argument form. Both need the fragment attached, since they read resources and
     * activity.
     */
    fun getDrawable(id: Int): Drawable {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDrawable(id, activity!!.theme)
        } else {
            resources.getDrawable(id)
        }
    }

    /**
     * The lock is decided by item.index, not by list position. For example, Buzzer (6) plays,
     * while Avalanche (7) shows the purchase message unless MainActivity.purchased is true.
     */
    override fun onSoundClicked(item: GridViewAdapter.SoundItem) {
        // Only the first seven sounds are available without the full version
        if (item.index > 6 && !MainActivity.purchased) {
            (activity as MainActivity).showMessage("Please purchase the full version to unlock other sound fxs.")
        } else
            (activity as MainActivity).playSound(item)
    }

    override fun onSoundLongClicked(item: GridViewAdapter.SoundItem) {
        promptAddHomeScreen(item)
    }

    /**
     * On Yes, builds a favourite from the soundList entry at song.index, copying its name, sound
     * resource id and icon id, with "", 0 and false for the other fields.
     */
    fun promptAddHomeScreen(song: GridViewAdapter.SoundItem) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Add to HomeScreen")
        builder.setMessage("Add the selected sound to HomeScreen?")
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            val item = SongsAdapter.FavItem(soundList[song.index].name, "", 0, false, soundList[song.index].id, soundList[song.index].iconId)
            // Favourites are read, added to and saved back in that order. Without the save the
            // addition would be lost, and updateFavFragment then lets MainActivity refresh its
            // favourites view.
            val favs = AppPreference().readFavsPreference(activity!!)
            favs.addSong(item)
            AppPreference().saveFavsPreference(activity!!, favs)
            val mainActivity = activity as MainActivity
            mainActivity.updateFavFragment()
        }
        // No handler logic: choosing No simply dismisses the dialog without changing favourites.
        builder.setNegativeButton(android.R.string.no) { dialog, which -> }
        builder.show()
    }

    /**
     * Picks a uniformly random position in 0..size-1 and sends it through onSoundClicked, so the
     * purchase lock still applies. With 38 sounds and no purchase, 31 of 38 picks show the message
     * instead of playing. An empty list does nothing.
     */
    fun shufflePlay() {
        if(soundList.size > 0) {
            val index = (0..soundList.size-1).random()
            onSoundClicked(soundList[index])
        }
    }
}
