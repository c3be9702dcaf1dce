/*
 * Fills a GridView with SoundItem cells and passes taps and long presses on to an OnClickListener.
 * Items with a positive id show their own icon. Other items are matched by name against the saved
 * sounds in favs, and their cell shows the album art embedded in the audio file. reload swaps in a
 * new list and reads the saved sounds again from AppPreference, so file-backed cells can find
 * their entries.
 */
package com.renrero.hockeydj.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.renrero.hockeydj.AppPreference
import com.renrero.hockeydj.FavsDB
import com.renrero.hockeydj.R

class GridViewAdapter(
    val context: Context,
    var options: List<SoundItem>,
    val listener: OnClickListener
) : BaseAdapter() {

    /**
     * Empty until the first reload, so file-backed items cannot be matched before then.
     */
    private var favs: FavsDB = FavsDB()

    fun reload(options: List<SoundItem>) {
        this.options = options
        notifyDataSetChanged()

        val appPreference = AppPreference()
        favs = appPreference.readFavsPreference(context)
    }

    override fun getCount(): Int {
        return options.size
    }

    override fun getItem(position: Int): Any {
        return options[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val item = options[position]

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new cell is inflated on each call; convertView is not used.
        val view = inflater.inflate(R.layout.sound_item_view, null)

        if (item.id > 0) {
            view.findViewById<ImageView>(R.id.icon)
                .setImageDrawable(item.icon)

        } else {
            val favItem = favs.getSong(item.name)
            if (favItem != null) {
                val metaRetriever = MediaMetadataRetriever()
                try {
                    metaRetriever.setDataSource(favItem.path)
                    val art = metaRetriever.embeddedPicture
                    var songImage: Bitmap? = null
                    // If the file has no embedded picture, the cell keeps the image from the
                    // layout.
                    if (art != null) {
                        songImage = BitmapFactory.decodeByteArray(art, 0, art.size)
                        view.findViewById<ImageView>(R.id.icon)
                            .setImageBitmap(songImage)
                    }
                } catch (e: Exception) {
                } finally {
                    // Runs even when setDataSource throws, so the retriever is released after each
                    // attempt.
                    metaRetriever.release()
                }
            } else {
                // A name with no saved entry falls back to the item's own icon.
                view.findViewById<ImageView>(R.id.icon)
                    .setImageDrawable(item.icon)
            }
        }

        view.findViewById<TextView>(R.id.name).text = item.name

        view.setOnClickListener {
            listener.onSoundClicked(item)
        }

        view.setOnLongClickListener {
            listener.onSoundLongClicked(item)
            // Returning true marks the long press as handled, so a normal click does not also
            // fire.
            true
        }

        return view
    }

    /**
     * id defaults to -1, so items built without an id take the saved-file path in getView and
     * onSoundClicked.
     */
    data class SoundItem @JvmOverloads constructor(
        val index: Int,
        val name: String,
        val icon: Drawable? = null,
        val id: Int = -1,
        val iconId: Int =  -1
    )

    interface OnClickListener {
        fun onSoundClicked(item: SoundItem)
        fun onSoundLongClicked(item: SoundItem)
    }
}
