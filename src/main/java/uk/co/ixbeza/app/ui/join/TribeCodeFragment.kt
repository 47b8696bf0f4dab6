/*
 * Shows the current player's tribe code one character per box, with a localized prompt, a reminder
 * and a dismiss button. onCreateView fills the fixed text and calls updateUI, and onHiddenChanged
 * calls it again each time the fragment is shown, so the boxes follow the GameManager's current
 * player. When there is no code to show, or the button is tapped, dismissDisplay hides the soft
 * keyboard and hands the dismissal to the host that owns the display: a SettingsFragment parent,
 * or else a MainMenuActivity.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TribeCodeFragment : Fragment() {

    /**
     * The four boxes that each hold one character of the tribe code; they are bound in
     * onCreateView before updateUI first writes to them.
     */
    private lateinit var firstCode: TextView
    private lateinit var secondCode: TextView
    private lateinit var thirdCode: TextView
    private lateinit var fourthCode: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tribe_code, container, false)

        val tribeCodeShareMessage = view.findViewById<TextView>(R.id.tribeCodeInfo)
        tribeCodeShareMessage.text = StringTranslator
                .getInstance(activity)
                .localizedStringForKey(R.string.tribe_code_share_prompt, "tribe_code_share_prompt", null)

        firstCode = view.findViewById(R.id.firstCode)
        secondCode = view.findViewById(R.id.secondCode)
        thirdCode = view.findViewById(R.id.thirdCode)
        fourthCode = view.findViewById(R.id.fourthCode)

        val dismissButton = view.findViewById<Button>(R.id.dismissButton)
        dismissButton.text = StringTranslator
                .getInstance(activity)
                .localizedStringForKey(R.string.tribe_code_share_prompt_button, "tribe_code_share_prompt_button", null)
        dismissButton.setOnClickListener { dismissDisplay() }

        val shareReminder = view.findViewById<TextView>(R.id.shareReminder)
        shareReminder.text = StringTranslator
                .getInstance(activity)
                .localizedStringForKey(R.string.tribe_code_share_reminder, "tribe_code_share_reminder", null)

        // Runs only after the four boxes are bound, because updateUI writes into them or dismisses
        // straight away when there is no code.
        updateUI()

        return view
    }

    /**
     * A fragment that is hidden and shown again does not pass through onCreateView again, so the
     * code is reloaded here; hiding does nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateUI()
        }
    }

    /**
     * Reads the code from GameManager on every call instead of caching it. For the code "AB12" the
     * boxes read A, B, 1 and 2. A null or empty code dismisses the display instead of filling the
     * boxes.
     */
    private fun updateUI() {
        val code = GameManager.getInstance(activity).currentPlayer.tribe.code
        if (code == null || code.isEmpty()) {
            dismissDisplay()
            return
        }

        this.firstCode.text = code[0].toString()
        this.secondCode.text = code[1].toString()
        this.thirdCode.text = code[2].toString()
        this.fourthCode.text = code[3].toString()
    }

    private fun dismissDisplay() {
        // Hides the keyboard using the window token of the currently focused view, so the keyboard
        // does not stay open once the display closes.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)

        // If we're being shown by a parent fragment (i.e. a settings action)
        // notify the caller to dismiss us...
        if (this.parentFragment is SettingsFragment) {
            (this.parentFragment as SettingsFragment).dismissTribeCodeDisplay()
        } else if (this.activity is MainMenuActivity) {
            (this.activity as MainMenuActivity).dismissTribeCodeDisplay()
        }
    }
}
