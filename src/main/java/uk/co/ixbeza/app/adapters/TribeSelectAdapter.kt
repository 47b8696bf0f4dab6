package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Tribe

/**
 * Helper class which allows for retrieving data for and positioning elements within
 * an instance of [android.widget.Spinner] so that a
 * tribe can be selected.
 *
 * @param   context Context which is passed to the layout inflater
 * @param   tribes  [ArrayList] of [Tribe] objects to be selected from
 */
class TribeSelectAdapter(context: Context, private val tribes: ArrayList<Tribe>) : BaseAdapter() {
    // Layout inflater which is used to inflate individual rows of the list
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Construct a single row of the list
     *
     * @param   position    Index of type [Tribe] in [tribes] to create a row from
     * @param   convertView Old [View] to be populated or `null`
     * @param   parent      Parent [ViewGroup]
     * @return              Created [View] representing given [Tribe]
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflate layout
        val view = inflater.inflate(R.layout.tribe_select_list_item, parent, false)

        // Fetch tribe and add to layout
        val tribe = getItem(position)
        // BaseAdapter's getDropDownView falls back to getView, so the closed spinner and its
        // dropdown share this row layout.
        view.findViewById<TextView>(R.id.tribeName).text = tribe.name
        // Each row's swatch is tinted with that tribe's own colour.
        view.findViewById<View>(R.id.tribeColour).setBackgroundColor(tribe.hexToColor())
        return view
    }

    /**
     * Retrieve [Tribe] at given position index
     *
     * @param   position    Index of [Tribe] to retrieve
     * @return              Retrieved [Tribe]
     */
    override fun getItem(position: Int): Tribe {
        // Position must be in 0 until getCount(), or the list access throws
        // IndexOutOfBoundsException.
        return tribes[position]
    }

    /**
     * Retrieve item id for given number
     *
     * @param   position    Index of item that id is being requested for
     * @return              Position index given as a [Long] (1:1 mapping)
     */
    override fun getItemId(position: Int): Long {
        // The id is the position, so a stored id matches a tribe only while the list order stays
        // the same.
        return position.toLong()
    }

    /**
     * Retrieve the number of tribes contained within the adapter
     *
     * @return  Number [Int] of [Tribe]s stored in the adapter
     */
    override fun getCount(): Int {
        // An empty list gives a spinner with no rows to select.
        return tribes.size
    }
}
