/*
 * Single-method callback; implementers decide what onLoadMore triggers.
 */
package uk.co.ixbeza.app.utils

interface OnLoadMoreListener {
    fun onLoadMore()
}
