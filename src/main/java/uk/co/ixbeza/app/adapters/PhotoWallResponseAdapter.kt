package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.databinding.PhotoWallSinglePhotoBinding
import uk.co.ixbeza.app.utils.ServerSettings

/**
 * Horizontal list of one task's photos on the photo wall. It keeps the task's own response list,
 * so pages appended to that list show after notifyDataSetChanged. A tap reports the team name,
 * the task name and the photo's full address.
 */
class PhotoWallResponseAdapter(
    context: Context,
    private val responses: ArrayList<PhotoWallData.PhotoWallResponse>,
    private val task: PhotoWallData.PhotoWallTask
) : RecyclerView.Adapter<PhotoWallResponseAdapter.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only one listener is kept; a second call replaces the first. Until one is added, taps do
     * nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(username: String?, task: String?, imagePath: String)
    }

    fun addItemClickListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(PhotoWallSinglePhotoBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val response = responses[position]
        // The address is built once per bind, so a tap reports exactly the address the thumbnail
        // was loaded from.
        val imagePath = ServerSettings.url(BuildConfig.CDN_LOCATION + response.s3Key)
        Picasso.get()
            .load(imagePath)
            .fit()
            .centerCrop()
            .into(viewHolder.binding.responseImage)

        viewHolder.binding.root.setOnClickListener {
            // Every row reports the same task name, because the adapter holds a single task.
            mItemClickListener?.onItemClick(response.gameUser?.name, task.name, imagePath)
        }
    }

    /**
     * The size is read from the shared list on every call, so pages appended to it show after
     * notifyDataSetChanged without a new adapter.
     */
    override fun getItemCount(): Int = responses.size

    class ViewHolder(val binding: PhotoWallSinglePhotoBinding) : RecyclerView.ViewHolder(binding.root)
}
