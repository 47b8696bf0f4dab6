/*
 * Holds a pin bitmap together with its task group id.
 */
package uk.co.ixbeza.app.utils.models

import android.graphics.Bitmap

class TaskGroupCustomPin {
    var bitmap: Bitmap? = null
    var taskGroupId: Int? = null
}
