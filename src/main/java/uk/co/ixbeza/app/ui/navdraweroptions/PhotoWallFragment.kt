/*
 * Shows a photo wall: paged wall data comes from the REST service into a horizontal featured list
 * and a vertical task list, and each task can page in more responses of its own. All network
 * callbacks write into the shared photoWallData and then redraw through reload or
 * loadMoreTaskData, which do nothing while no view is bound. Scrolling to the last task asks for
 * the next wall page, and later pages are added to the same task list. Tapping an item opens a
 * selection fragment in the modal container, and dismissSelection removes it again.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import retrofit2.Call
import retrofit2.Response

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.PhotoWallFeaturedAdapter
import uk.co.ixbeza.app.adapters.PhotoWallTaskAdapter
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.data.network.models.PhotoWallData.PhotoWallTask
import uk.co.ixbeza.app.databinding.FragmentPhotoWallBinding
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.OnLoadMoreListener
import uk.co.ixbeza.app.utils.RecyclerViewLoadMoreScroll
import uk.co.ixbeza.app.utils.StringTranslator

/**
 * Acts as the click listener for both adapters and as the dismiss listener for the selection
 * fragment it opens.
 */
class PhotoWallFragment : Fragment(), PhotoWallFeaturedAdapter.ItemClickListener, PhotoWallTaskAdapter.ItemClickListener,
    PhotoWallSelectionFragment.DismissListener {
    private var _binding: FragmentPhotoWallBinding? = null
    private lateinit var featuredAdapter: PhotoWallFeaturedAdapter
    /**
     * Null until a page-1 response succeeds; later wall pages add their tasks to this object's
     * list and replace its pageData, and task paging adds responses to single tasks.
     */
    var photoWallData: PhotoWallData? = null
    /**
     * Null tells reload to build a new adapter; it is cleared by each page-1 response and by
     * onDestroyView.
     */
    private var taskAdapter: PhotoWallTaskAdapter? = null
    /**
     * Kept so reload can remove the old listener before adding a new one; otherwise two listeners
     * could each ask for the next page.
     */
    private var tasksScroll: RecyclerViewLoadMoreScroll? = null
    lateinit var mGameManager: GameManager

    /**
     * Valid only between onCreateView and onDestroyView; network callbacks check _binding and
     * skip their view updates outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before getData, because getDataForPage reads the current player's token.
        mGameManager = GameManager.getInstance(activity)
        // The request starts before any view exists; if it answers first, reload returns early
        // because _binding is null, and onCreateView draws the stored data.
        getData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPhotoWallBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // Passing false draws stored data without the empty-data dialog; if nothing has arrived
        // yet, the network callback's reload draws it later.
        if (photoWallData != null) reload(false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The adapter and scroll listener belong to the destroyed RecyclerView, so clearing them
        // makes the next reload build fresh ones for the new view.
        taskAdapter = null
        tasksScroll = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the wall again fetches page 1, which replaces the data and rebuilds the task
        // adapter.
        if (!hidden) {
            getData()
        }
    }

    private fun getData() {
        getDataForPage(1)
    }

    private fun getDataForPage(page: Int) {
        // With no token, no request is sent and reload is not called, so the wall keeps what it
        // already shows.
        if (mGameManager.currentPlayer?.accessToken == null) {
            return
        }
        val token = mGameManager.currentPlayer.accessToken

        RESTClient.getClient().create(RESTService::class.java).getPhotoWallPage(page, token).enqueue(object: retrofit2.Callback<PhotoWallData> {
            override fun onResponse(call: Call<PhotoWallData>, response: Response<PhotoWallData>) {
                if (response.isSuccessful && response.body() != null) {
                    // Page 1 replaces the whole data set, so reopening the wall starts again from
                    // the first page, and the task adapter is rebuilt for the new list.
                    if (page == 1) {
                        photoWallData = response.body()!!
                        taskAdapter = null
                    } else {
                        // A later page that arrives while photoWallData is null is dropped, but
                        // reload(true) still runs below.
                        if (photoWallData != null) {
                            val newData = response.body()!!
                            // A page with null tasks adds nothing, yet its pageData still replaces
                            // the old one, so next moves on; for example, page 2's pageData makes
                            // the following load ask for page 3 if next says so.
                            newData.tasks?.let { photoWallData?.tasks?.addAll(it) }
                            photoWallData!!.pageData = newData.pageData
                        }
                    }

                    // Every outcome ends in reload(true), so the empty-data dialog appears only
                    // when there is still nothing to show after the attempt.
                    reload(true)
                } else {
                    reload(true)
                }
            }

            override fun onFailure(call: Call<PhotoWallData>, t: Throwable) {
                reload(true)
            }
        })
    }

    /**
     * Adds the given page of responses to the task object itself and records the page; an empty
     * page sets hasFinishedScrolling, for example page 4 with 0 responses marks the task finished.
     * It then hands the data to the adapter for this holder through loadMoreTaskData, whatever the
     * outcome.
     */
    fun getNextPageDataForTask(task: PhotoWallTask, page: Int, position: Int, holder: PhotoWallTaskAdapter.ViewHolder) {
        if (mGameManager.currentPlayer?.accessToken == null) {
            return
        }
        val token = mGameManager.currentPlayer.accessToken

        RESTClient.getClient().create(RESTService::class.java).getPhotoWallPageForTask(task.serverID.toString(), page, token).enqueue(object: retrofit2.Callback<PhotoWallTask> {
            override fun onResponse(call: Call<PhotoWallTask>, response: Response<PhotoWallTask>) {
                if (response.isSuccessful && response.body() != null) {
                    val newTask = response.body()
                    task.responses?.addAll(newTask!!.responses!!)
                    task.page = page
                    task.hasFinishedScrolling = newTask!!.responses!!.size == 0

                    // Update task with new one
                    val index = photoWallData?.tasks!!.indexOfFirst {
                        it.serverID == task.serverID
                    }
                    // Replace task
                    if (index != -1) {
                        photoWallData!!.tasks!![index] = task
                    }

                    loadMoreTaskData(true, position, holder)
                } else {
                    loadMoreTaskData(true, position, holder)
                }
            }

            override fun onFailure(call: Call<PhotoWallTask>, t: Throwable) {
                loadMoreTaskData(true, position, holder)
            }
        })
    }

    /**
     * With no data, shows the dialog only when errorIfNotFound is true; otherwise it shows or
     * hides the featured row and builds or refreshes the adapters.
     */
    fun reload(errorIfNotFound: Boolean) {
        if (_binding == null || !isAdded) return
        // Because && binds tighter than ||, this reads as data null, or both lists null or empty;
        // for example, no tasks but 2 featured items still draws the wall.
        if (photoWallData == null || (photoWallData!!.tasks == null || photoWallData!!.tasks!!.isEmpty()) && (photoWallData!!.featured == null || photoWallData!!.featured!!.isEmpty())) {
            if (errorIfNotFound) {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_title, "photo_wall_no_data_title", null))
                builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_message, "photo_wall_no_data_message", null))
                builder.setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_cta, "photo_wall_no_data_cta", null)) { _, _ ->
                    // Continue to the map
                    if (activity is MainMenuActivity) (activity as MainMenuActivity).loadMap()
                }

                builder.show()
            }
        } else {
            if (photoWallData!!.featured != null && photoWallData!!.featured!!.isNotEmpty()) {
                binding.featuredLl.visibility = (View.VISIBLE)
            } else {
                binding.featuredLl.visibility = View.GONE
            }

            // The featured adapter is rebuilt on every reload that has a featured list.
            val featured = photoWallData!!.featured
            if (featured != null) {
                featuredAdapter = PhotoWallFeaturedAdapter(featured, requireActivity())
                featuredAdapter.addItemClickListener(this)
                binding.featuredRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                binding.featuredRv.setHasFixedSize(true)
                binding.featuredRv.adapter = featuredAdapter
                featuredAdapter.notifyDataSetChanged()
            }

            // The task adapter keeps the list it was given, so it is rebuilt whenever a page-1
            // response replaces photoWallData.
            if (taskAdapter == null && photoWallData!!.tasks != null) {
                tasksScroll?.let { binding.tasksRv.removeOnScrollListener(it) }
                taskAdapter = PhotoWallTaskAdapter(photoWallData!!.tasks!!, requireActivity(), this)
                taskAdapter!!.addItemClickListener(this)
                val linearLayoutManager = LinearLayoutManager(activity)
                binding.tasksRv.layoutManager = linearLayoutManager
                binding.tasksRv.adapter = taskAdapter
                // Reaching the last task asks for the wall's next page of tasks.
                tasksScroll = RecyclerViewLoadMoreScroll(linearLayoutManager)
                tasksScroll!!.setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        // When pageData or next is null, no further page is requested.
                        photoWallData?.pageData?.next?.let { getDataForPage(it) }
                    }
                })
                binding.tasksRv.addOnScrollListener(tasksScroll!!)
            }
            // A later page's tasks were appended to the list the adapter holds.
            taskAdapter?.notifyDataSetChanged()
            tasksScroll?.setLoaded()
        }
    }

    /**
     * Uses the same empty-data check as reload; otherwise it gives the adapter the whole collected
     * response list of the task at this position. The position indexes photoWallData.tasks, so it
     * must match the adapter's position in that same list.
     */
    fun loadMoreTaskData(errorIfNotFound: Boolean, position: Int, holder: PhotoWallTaskAdapter.ViewHolder) {
        if (_binding == null || !isAdded) return
        if (photoWallData == null || (photoWallData!!.tasks == null || photoWallData!!.tasks!!.isEmpty()) && (photoWallData!!.featured == null || photoWallData!!.featured!!.isEmpty())) {
            if (errorIfNotFound) {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_title, "photo_wall_no_data_title", null))
                builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_message, "photo_wall_no_data_message", null))
                builder.setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.photo_wall_no_data_cta, "photo_wall_no_data_cta", null)) { _, _ ->
                    // Continue to the map
                    if (activity is MainMenuActivity) (activity as MainMenuActivity).loadMap()
                }

                builder.show()
            }
        } else {
            taskAdapter!!.loadMoreData(photoWallData!!.tasks!![position].responses!!, holder)
        }
    }

    /**
     * Passes username, task and image path as arguments to a new selection fragment, and registers
     * this fragment to be told when it is dismissed.
     */
    override fun onItemClick(username: String?, task: String?, imagePath: String) {
        // Show the tapped photo
        val photoWallSelectionFragment = PhotoWallSelectionFragment()
        photoWallSelectionFragment.addDismissListener(this)

        val bundle = Bundle()
        bundle.putString("username", username)
        bundle.putString("task", task)
        bundle.putString("imagePath", imagePath)
        photoWallSelectionFragment.arguments = bundle

        // Show selection for given task
        fragmentManager?.beginTransaction()?.replace(R.id.modal_container, photoWallSelectionFragment, "TAG_RESPONSE_SELECTION")?.commit()
    }

    /**
     * Same as the three-argument handler, but the bundle has no "task" key, so the selection
     * fragment gets no task text.
     */
    override fun onItemClick(username: String?, imagePath: String) {
        val photoWallSelectionFragment = PhotoWallSelectionFragment()
        photoWallSelectionFragment.addDismissListener(this)

        val bundle = Bundle()
        bundle.putString("username", username)
        bundle.putString("imagePath", imagePath)
        photoWallSelectionFragment.arguments = bundle

        // Show selection
        fragmentManager?.beginTransaction()?.replace(R.id.modal_container, photoWallSelectionFragment, "TAG_RESPONSE_SELECTION")?.commit()
    }

    /**
     * Removes whichever fragment holds the shared selection tag; with none attached, nothing
     * happens.
     */
    override fun dismissSelection() {
        val f = fragmentManager?.findFragmentByTag("TAG_RESPONSE_SELECTION")
        if (f != null) {
            fragmentManager?.beginTransaction()?.remove(f)?.commit()
        }
    }
}
