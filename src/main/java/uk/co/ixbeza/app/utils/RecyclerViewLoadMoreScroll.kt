package uk.co.ixbeza.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener that asks for the next page once a forward scroll brings the last item into
 * view. It fires once per page: setLoaded must be called after the page arrives (or fails) before
 * it fires again.
 */
class RecyclerViewLoadMoreScroll(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var isLoading = false

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        onLoadMoreListener = listener
    }

    fun setLoaded() {
        isLoading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Layout passes report (0, 0); only a real forward scroll asks for more.
        if (dx <= 0 && dy <= 0) {
            return
        }
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        // An empty list never asks, and -1 (no visible item) never reaches the last index. With 20
        // items, it fires once item 19 is visible.
        if (!isLoading && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            // Set before the callback, so scrolls during the load do not ask again. It is set even
            // when no listener is registered.
            isLoading = true
            onLoadMoreListener?.onLoadMore()
        }
    }
}
