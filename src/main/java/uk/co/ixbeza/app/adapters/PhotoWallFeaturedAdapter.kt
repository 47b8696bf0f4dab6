/*
 * Each featured response is bound to an inflated photo cell. Its image address is built from the
 * CDN location and the response's S3 key and loaded with Picasso, and the same address goes to the
 * click listener. The listener is held in one optional field, so it can be set before or after
 * cells are bound.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.databinding.PhotoWallFeaturedPhotoBinding
import uk.co.ixbeza.app.utils.ServerSettings

/**
 * Horizontal list of the featured photos at the top of the photo wall. A tap reports the team
 * name and the photo's full address.
 */
class PhotoWallFeaturedAdapter(
    private val featured: ArrayList<PhotoWallData.PhotoWallResponse>,
    context: Context
) : RecyclerView.Adapter<PhotoWallFeaturedAdapter.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only one listener is kept: a later addItemClickListener replaces the earlier one, and while
     * it is null taps do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(username: String?, imagePath: String)
    }

    fun addItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(PhotoWallFeaturedPhotoBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val response = featured[position]
        // For an s3Key k this is ServerSettings.url(CDN_LOCATION + k), and that same string
        // reaches the listener, so the opened photo matches the thumbnail.
        val imagePath = ServerSettings.url(BuildConfig.CDN_LOCATION + response.s3Key)
        Picasso.get()
            .load(imagePath)
            .fit()
            .centerCrop()
            .into(viewHolder.binding.responseImage)

        viewHolder.binding.root.setOnClickListener {
            // The name is null when the response has no gameUser, and it is passed on as null.
            mItemClickListener?.onItemClick(response.gameUser?.name, imagePath)
        }
    }

    /**
     * The count is read from the list passed in, so changes to that list show only after the
     * adapter is notified.
     */
    override fun getItemCount(): Int = featured.size

    class ViewHolder(val binding: PhotoWallFeaturedPhotoBinding) : RecyclerView.ViewHolder(binding.root)
}
