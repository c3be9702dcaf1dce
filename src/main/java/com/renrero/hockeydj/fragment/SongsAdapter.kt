/*
 * Binds song entries to RecyclerView rows, reading each file's embedded art and artist tag with
 * MediaMetadataRetriever every time a row is bound. Each row shows a lowercased name without its
 * audio extension, a size text and the art, and passes taps on its delete and song areas to the
 * SongsAdapterListener. refreshList swaps in a new backing list and redraws every row. SongItem is
 * the row data, and FavItem carries the same fields.
 */
package com.renrero.hockeydj.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renrero.hockeydj.R

import java.util.Locale

class SongsAdapter(var items: ArrayList<SongItem>, val context: Context, val listener: SongsAdapterListener) : RecyclerView.Adapter<SongsAdapter.ViewHolder>() {


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.song_view_item, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A file that can't be read, such as a missing path, shows no art and no artist; the rest
        // of the row is still bound.
        try {
            // A new retriever is made for each bind, and the finally block releases it even when
            // setDataSource throws.
            val retriever = MediaMetadataRetriever()
            var art: ByteArray? = null
            var artist: String? = null
            try {
                retriever.setDataSource(items[position].path)
                art = retriever.embeddedPicture
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            } catch (e: Exception) {
            } finally {
                retriever.release()
            }
            // The file's embedded art, or the layout's play icon when it has none.
            if (art != null) {
                val bitmap = BitmapFactory.decodeByteArray(art, 0, art.size)
                holder.ivImage.setImageBitmap(bitmap)
            } else {
                holder.ivImage.setImageResource(R.drawable.ic_play)
            }
            // The name is lowercased before both the extension check and display, so "Goal.MP3"
            // shows as "goal".
            var name = items[position].name.lowercase(Locale.getDefault())
            // Strip the audio file extension from the displayed name
            if(name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".aac")) {
                name = name.substring(0, name.length - 4)
            }
            holder.tvName?.text = name
            // The artist text is the tag, or empty when there is none.
            if(artist?.isNotEmpty() == true) {
                holder.tvArtist?.text = artist
            } else {
                holder.tvArtist?.text = ""
            }

            // The size is treated as kilobytes: 2048 shows "2 MB", 1536 shows "1 MB" because
            // integer division drops the remainder, and 500 shows "500 K".
            if (items[position].size >= 1024) {
                var sizeStr: String = (items[position].size / 1024).toString()
                sizeStr += " MB"
                holder.tvSize?.text = sizeStr
            } else {
                var sizeStr: String = items[position].size.toString()
                sizeStr += " K"
                holder.tvSize?.text = sizeStr
            }
            // The listeners are set again on every bind, which replaces those left from the item
            // the recycled row showed before.
            holder.itemView.findViewById<RelativeLayout>(R.id.layout_delete).setOnClickListener(View.OnClickListener {
                listener.onDeleteClicked(items[position])
            })
            holder.itemView.findViewById<LinearLayout>(R.id.layout_song).setOnClickListener(View.OnClickListener {
                listener.onPlayClicked(items[position])
            })

        } catch (e: Exception) {
        }
    }

    /**
     * The views are looked up once per holder and then reused across binds; only ivImage is
     * declared non-null.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        var tvSize: TextView? = view.findViewById(R.id.tv_size)
        val tvArtist: TextView? = view.findViewById(R.id.tv_artist)
        val ivImage: ImageView = view.findViewById(R.id.iv_play)
    }

    class SongItem constructor(
            val name: String,
            val path: String,
            val size: Long,
            val selected: Boolean = false,
            val resId: Int = -1,
            val icon: Int = -1)

    class FavItem constructor(
            val name: String,
            val path: String,
            val size: Long,
            val selected: Boolean = false,
            val resId: Int = -1,
            val icon: Int = -1)

    /**
     * The adapter keeps a reference to the list it is given, so later changes to that list appear
     * on the next refresh.
     */
    fun refreshList(list: ArrayList<SongItem>) {
        items = list
        notifyDataSetChanged()
    }

    interface SongsAdapterListener {
        fun onDeleteClicked(song: SongItem)
        fun onPlayClicked(song: SongItem)
    }
}
