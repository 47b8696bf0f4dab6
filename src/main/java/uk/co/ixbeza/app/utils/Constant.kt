/*
 * Two distinct integer view-type codes: 0 for item, 1 for loading.
 */
package uk.co.ixbeza.app.utils

object Constant {
    const val VIEW_TYPE_ITEM: Int = 0
    const val VIEW_TYPE_LOADING: Int = 1
}
