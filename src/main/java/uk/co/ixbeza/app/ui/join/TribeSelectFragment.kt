/*
 * Lists the tribes of the GameManager's current game and lets the player pick one to join.
 * onCreateView copies the tribes into a list shared by the adapter and the click handler, sets the
 * localized title and subtitle, and wires up the item click. A click asks for confirmation in an
 * AlertDialog. In games with captains the player chooses to join as captain or as player;
 * otherwise they confirm joining the named tribe. A confirming choice passes the tribe identifier
 * and a captain flag to the hosting JoinActivity, and cancel only closes the dialog.
 */
package uk.co.ixbeza.app.ui.join

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.TribeSelectAdapter
import uk.co.ixbeza.app.data.db.models.Tribe
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.StringTranslator

class TribeSelectFragment : Fragment() {

    private lateinit var tribeSelectAdapter: TribeSelectAdapter
    lateinit var mGameManager: GameManager
    private lateinit var listView: ListView
    /**
     * A copy of the current game's tribes. The adapter and the click handler both index this same
     * list, so row i maps to tribes[i].
     */
    var tribes = ArrayList<Tribe>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tribe_select, container, false)

        mGameManager = GameManager.getInstance(activity)

        // With no current game nothing below runs: no adapter, titles or click handling are set,
        // and the inflated layout is returned as it is.
        if (mGameManager.currentGame != null) {
            val tribes = mGameManager.currentGame.tribes
            this.tribes = ArrayList(tribes)

            tribeSelectAdapter = TribeSelectAdapter(requireActivity(), this.tribes)
            listView = view.findViewById(R.id.tribeListView)
            listView.adapter = tribeSelectAdapter

            val subtitleTextView = view.findViewById<TextView>(R.id.subtitle)
            subtitleTextView.text = StringTranslator
                    .getInstance(activity)
                    .localizedStringForKey(R.string.pick_tribe_subtitle, "pick_tribe_subtitle", null)

            val titleTextView = view.findViewById<TextView>(R.id.title)
            titleTextView.text = StringTranslator
                    .getInstance(activity)
                    .localizedStringForKey(R.string.pick_tribe_title, "pick_tribe_title", null)

            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                val tribe = this.tribes[i]
                // The tribe is named the way TribeManager.getTribeForCode looks it up: by code in
                // tribe-code games, otherwise by server id.
                val tribeIdentifier = if (mGameManager.currentGame.isJoinViaTribeCodeEnabled) tribe.code else tribe.serverId.toString()
                // The choice is reported back to the host, which must be a JoinActivity for this
                // cast to succeed; the cast is made on each click.
                val joinActivity = activity as JoinActivity
                // Captain games ask which role to take: the positive button joins as captain
                // (true) and the negative button joins as a player (false).
                if (mGameManager.currentGame.isCaptainsEnabled) {
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setTitle(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_captain_check_title, "join_tribe_captain_check_title", null))
                    builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_captain_check_message, "join_tribe_captain_check_message", null))
                    builder.setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_captain_check_captain_cta, "join_tribe_captain_check_captain_cta", null)
                    ) { _, _ -> joinActivity.didSelectTribeIdentifier(tribeIdentifier, true) }
                    builder.setNegativeButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_captain_check_player_cta, "join_tribe_captain_check_player_cta", null)
                    ) { _, _ -> joinActivity.didSelectTribeIdentifier(tribeIdentifier, false) }
                    // A null listener means the neutral button only closes the dialog without
                    // joining.
                    builder.setNeutralButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_captain_check_player_cancel, "join_tribe_captain_check_player_cancel", null), null)
                    builder.show()

                } else {
                    val builder = AlertDialog.Builder(requireActivity())
                    // No title is set, so the dialog shows only the message that names the tribe.
                    builder.setTitle(null)
                    // The tribe name is passed into the localized message and button text, so the
                    // prompt names the chosen tribe.
                    builder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_title, "join_tribe_title", tribe.name))
                    // Without captains the only way to join is as a player, so the flag here is
                    // always false.
                    builder.setNegativeButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_cta, "join_tribe_cta", tribe.name)
                    ) { _, _ -> joinActivity.didSelectTribeIdentifier(tribeIdentifier, false) }
                    builder.setNeutralButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.join_tribe_cancel, "join_tribe_cancel", null), null)
                    builder.show()
                }
            }
        }
        return view
    }
}
