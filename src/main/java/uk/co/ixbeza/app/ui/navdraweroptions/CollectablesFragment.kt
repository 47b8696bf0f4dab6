/*
 * Shows every collectable in a grid above a featured strip and, when the fragment's arguments name
 * a task group, lets the user pick items to use to unlock that group's prerequisite. onCreate and
 * onHiddenChanged load the task group, its required items and the full list. onCreateView binds
 * the views and click handlers, then calls updateUi. Grid taps change selectedCollectables,
 * rebuild both adapters and refresh the header and footer. The Use button compares the selection
 * by serverId and then either reports to MainMenuActivity or uses up an attempt, with
 * attemptsRemaining and selectedCollectables as the state shared between handlers.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.util.ArrayList

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.db.models.TaskGroup
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskGroupManager
import uk.co.ixbeza.app.ui.collectables.GridAdapter
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper

class CollectablesFragment : Fragment() {
    /**
     * Null when there are no arguments or no group matches the server id; a null here hides the
     * footer and leaves the screen as a plain collectables list.
     */
    private var taskGroupToUnlock: TaskGroup? = null

    var collectables: ArrayList<Collectable>? = null
    /**
     * Null whenever taskGroupToUnlock or its prerequisite is null, and every null check on this
     * field chooses between the multi-select "use items" mode and the single-select browsing mode.
     */
    private var requiredCollectables: ArrayList<Collectable>? = null
    /**
     * Holds items in the order they were tapped; the header shows the last one. It is reassigned
     * to a new empty list on load and after each failed attempt, so adapters built earlier keep
     * the old list.
     */
    private var selectedCollectables: ArrayList<Collectable>? = null

    private var topSectionCount:Int? = null

    lateinit var title: TextView
    lateinit var description: TextView

    private lateinit var collectablesGridView: GridView
    private lateinit var featuredGridView: GridView
    private lateinit var requiredWarning: TextView
    private lateinit var requiredWarningView: RelativeLayout
    private lateinit var footer: LinearLayout
    private lateinit var featuredView: LinearLayout
    private lateinit var attemptsView: LinearLayout
    private lateinit var attemptsTv: TextView
    private lateinit var incorrectIv: ImageView
    private lateinit var useItem: Button
    private lateinit var exitButton: Button
    private var hasInsufficientItems:Boolean = false
    private var hasAttempts:Boolean = false
    /**
     * Both attempts and attemptsRemaining are reset to the prerequisite's count each time updateUi
     * runs. refreshAttemptsView compares the two to tell whether any wrong try has been made.
     */
    var attempts:Int? = null
    private var attemptsRemaining:Int? = null


    var mGameManager: GameManager? = null
    /**
     * Bundle key read in onCreate and onHiddenChanged to find the task group by its server id.
     */
    private var TG_SERVER_ID = "tgServerID"

    /**
     * Reloads all state when the fragment is shown again, repeating the loading done in onCreate,
     * and clears the arguments when it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            var taskGroupServerID: Int? = null
            // Bundle.getInt returns 0 for a missing key, so taskGroupServerID is null only when
            // arguments is null. After the clear in the hidden branch, a later show without new
            // arguments looks up server id 0.
            arguments?.let {
                taskGroupServerID = it.getInt(TG_SERVER_ID)
            }
            if (taskGroupServerID != null) {
                taskGroupToUnlock = TaskGroupManager.getTaskGroupByServerId(activity, taskGroupServerID!!)
            } else {
                taskGroupToUnlock = null
            }
            requiredCollectables = taskGroupToUnlock?.prerequisite?.getCollectables(activity)
            this.collectables = Game.getAllCollectables(activity) as ArrayList<Collectable>?
            topSectionCount = requiredCollectables?.size ?: 1
            selectedCollectables = ArrayList<Collectable>()

            // Posted to the main looper, so the adapter rebuild runs after this call returns and
            // after the synchronous updateUi below. The old adapter is notified before being
            // replaced by one with no selection.
            Handler(Looper.getMainLooper()).post {
                collectablesGridView.adapter.let { adapter ->
                    (adapter as GridAdapter).notifyDataSetChanged()
                }
                collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, null, false, false, false, false)
                collectablesGridView.invalidate()

                featuredGridView.adapter.let { adapter ->
                    (adapter as GridAdapter).notifyDataSetChanged()
                }
                if (requiredCollectables != null) {
                    featuredGridView.numColumns = requiredCollectables!!.size
                    featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, null,true, true, false, false)
                } else {
                    featuredGridView.numColumns = 1
                    featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
                }
                featuredGridView.invalidate()
            }
            // updateUi needs the lateinit views, which exist only after onCreateView; it also
            // resets attemptsRemaining to the full count.
            updateUi()
        } else {
            arguments?.clear()
        }
    }

    /**
     * Recomputes the attempt state, footer visibility, the insufficient-items warning and the Use
     * button label, then refreshes the header, footer and attempts views from that state.
     */
    private fun updateUi() {
        requiredWarning.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_outstanding_items_warning, "collectables_outstanding_items_warning", null)
        requiredWarning.typeface = FontHelper.getBoldTypeFace(context)


        // A missing group or prerequisite counts as 0 attempts, which turns the attempt limit off.
        // With 0, a wrong selection on the Use button goes straight to the failure branch.
        val numberOfAttemptsRequired = taskGroupToUnlock?.prerequisite?.numberOfUnlockAttempts?: 0
        if (numberOfAttemptsRequired > 0) {
            hasAttempts = true
            attempts = taskGroupToUnlock?.prerequisite?.numberOfUnlockAttempts
            attemptsRemaining = taskGroupToUnlock?.prerequisite?.numberOfUnlockAttempts
        } else {
            hasAttempts = false
        }

        if (taskGroupToUnlock == null) {
            footer.visibility = View.GONE
        } else {
            footer.visibility = View.VISIBLE
        }

        // Without the right items (as judged by Game.hasCorrectItemsForTaskGroup), the warning is
        // shown and the grids and header are dimmed to half opacity. The run branch restores full
        // opacity when there is no task group at all.
        taskGroupToUnlock?.let {
            val hasLegitItems = Game.hasCorrectItemsForTaskGroup(it, activity)
            hasInsufficientItems  = hasLegitItems.not()
            if (!hasLegitItems) {
                requiredWarningView.visibility = View.VISIBLE
                featuredGridView.alpha = 0.5f
                collectablesGridView.alpha = 0.5f
                title.alpha = 0.5f
                description.alpha = 0.5f
            } else {
                requiredWarningView.visibility = View.GONE
                featuredGridView.alpha = 1.0f
                collectablesGridView.alpha = 1.0f
                title.alpha = 1.0f
                description.alpha = 1.0f
            }

        }?: run {
            requiredWarningView.visibility = View.GONE
            featuredGridView.alpha = 1.0f
            collectablesGridView.alpha = 1.0f
            title.alpha = 1.0f
            description.alpha = 1.0f
        }

        // Only exactly one required item picks the singular label; zero, several or a null list
        // all use the plural label.
        if (requiredCollectables?.count() == 1) {
            useItem.text =
                StringTranslator.getInstance(activity)
                    .localizedStringForKey(R.string.collectables_use_singular, "collectables_use_singular", null)
        } else {
            useItem.text =
                StringTranslator.getInstance(activity)
                    .localizedStringForKey(R.string.collectables_use_plural, "collectables_use_plural", null)
        }

        refreshHeaderView()
        refreshFooterView()
        refreshAttemptsView()
    }

    /**
     * Hidden when there is no attempt limit or the prerequisite asks to hide it. Example with 3
     * attempts: remaining 3 shows the plural count with no cross; remaining 2 shows the plural
     * "remaining" text with the cross; remaining 1 shows the singular "remaining" text.
     */
    private fun refreshAttemptsView() {
        if (!hasAttempts) {
            attemptsView.visibility = View.GONE
            return
        }
        if (taskGroupToUnlock?.prerequisite?.isHideUnlockAttempts == true) {
            attemptsView.visibility = View.GONE
            return
        }

        if (attemptsRemaining == attempts) {
            if (attemptsRemaining != 1) {
                attemptsTv.text =
                    StringTranslator.getInstance(activity).localizedStringForKey(R.string.question_x_attempts_plural, "question_x_attempts_plural", this.attemptsRemaining)
            } else {
                attemptsTv.text =
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.question_1_attempts_singular, "question_1_attempts_singular", this.attemptsRemaining)
            }
            incorrectIv.visibility = View.GONE
        } else {
            if (attemptsRemaining != 1) {
                attemptsTv.text =
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.question_x_attempts_remaining_plural, "question_x_attempts_remaining_plural", this.attemptsRemaining)
            } else {
                attemptsTv.text =
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.question_1_attempts_remaining_singular, "question_1_attempts_remaining_singular", this.attemptsRemaining)
            }
            incorrectIv.visibility = View.VISIBLE
        }
    }

    /**
     * The Use button is enabled only when the selection size equals the required size, with null
     * counting as 0. For example, 3 required and 2 selected disables it, and with no required list
     * it is enabled only while nothing is selected.
     */
    private fun refreshFooterView() {
        val isActive: Boolean = (requiredCollectables?.size ?: 0) == (selectedCollectables?.size ?: 0)
        useItem.isClickable = isActive
        useItem.isEnabled = isActive

        if (isActive) {
            useItem.alpha = 1.0f
        } else {
            useItem.alpha = 0.5f
        }
    }

    /**
     * Called after every selection change and after each failed attempt, so the header always
     * reflects the last tapped item or, with nothing selected, how many items are needed.
     */
    private fun refreshHeaderView() {
        title.text = getTopTitle()
        description.text = getTopSubTitle()
    }

    /**
     * With a selection, returns the last item's unlockedTitle if it is unlocked and the title is
     * non-empty, otherwise its name. With no selection, more than one required item gives the
     * plural prompt and exactly one gives the singular prompt. Anything else, including an empty
     * or null required list, falls through to the list title.
     */
    private fun getTopTitle(): String? {
        if (selectedCollectables != null && selectedCollectables!!.isNotEmpty()) {
            val collectable: Collectable? = selectedCollectables?.last()
            collectable?.let { collect ->
                if (collect.unlocked) {
                    if (collect.unlockedTitle.length > 0) {
                        return collect.unlockedTitle
                    }
                }
                return collect.name
            }
        } else {
            if (requiredCollectables != null) {
                if (requiredCollectables!!.size > 1) {
                    return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_title_plural, "collectables_select_title_plural", null)
                }
            }
            if (requiredCollectables?.size == 1) {
                return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_title_singular, "collectables_select_title_singular", null)
            }
        }

        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_title, "collectables_list_title", null)
    }

    /**
     * Same branching as getTopTitle. An unlocked item shows its unlockedDescription and a locked
     * one shows its hint. When that text is empty, the fallback is the select hint in unlock mode
     * and the list hint otherwise.
     */
    private fun getTopSubTitle(): String? {
        if (selectedCollectables != null && selectedCollectables!!.isNotEmpty()) {
            val collectable: Collectable? = selectedCollectables?.last()

            collectable?.let { collect ->

                if (collect.unlocked) {
                    if (collect.unlockedDescription.length > 0) {
                        return collect.unlockedDescription
                    }

                    if (requiredCollectables != null) {
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_hint, "collectables_select_hint", null)
                    }
                    return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_hint, "collectables_list_hint", null)
                } else {
                    if (collect.hint.length > 0) {
                        return collect.hint
                    }
                    if (requiredCollectables != null) {
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_hint, "collectables_select_hint", null)
                    }
                    return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_hint, "collectables_list_hint", null)
                }
            }
        } else {
            if (requiredCollectables != null) {
                if (requiredCollectables!!.size > 1) {
                    return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_subtitle_plural, "collectables_select_subtitle_plural", null)
                }
            }
            if (requiredCollectables?.size == 1) {
                return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_subtitle_singular, "collectables_select_subtitle_singular", null)
            }
        }
        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_subtitle, "collectables_list_subtitle", null)
    }

    /**
     * Loads the task group, required items and full collectable list before any view exists, so
     * onCreateView can build adapters from these fields. The lookup matches the one in
     * onHiddenChanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var taskGroupServerID: Int? = null
        arguments?.let {
            taskGroupServerID = it.getInt(TG_SERVER_ID)
        }
        if (taskGroupServerID != null) {
            taskGroupToUnlock = TaskGroupManager.getTaskGroupByServerId(activity, taskGroupServerID!!)
        } else {
            taskGroupToUnlock = null
        }
        requiredCollectables = taskGroupToUnlock?.prerequisite?.getCollectables(activity)
        // The cast is needed because the adapters and the click handler index into this field as
        // an ArrayList.
        this.collectables = Game.getAllCollectables(activity) as ArrayList<Collectable>?
        topSectionCount = requiredCollectables?.size ?: 1
        selectedCollectables = ArrayList<Collectable>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.collectable_layout, container, false)

        rootView.setBackgroundColor(
            Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour)
        )


        rootView.let {
            title = rootView.findViewById(R.id.title)
            title.typeface = FontHelper.getBoldTypeFace(context)
            title.setTextColor(accentColour())

            description = rootView.findViewById(R.id.description)
            description.typeface = FontHelper.getNormalTypeFace(context)
            description.setTextColor(accentColour())
            // Uses the state loaded in onCreate; refreshHeaderView via updateUi below sets the
            // same text again.
            description.setText(getTopSubTitle())

            attemptsView = rootView.findViewById(R.id.attemptsView)
            attemptsTv = rootView.findViewById(R.id.attemptsTv)
            attemptsTv.typeface = FontHelper.getNormalTypeFace(context)

            incorrectIv = rootView.findViewById(R.id.incorrectIv)
            featuredView = rootView.findViewById(R.id.featuredView)

            useItem = rootView.findViewById(R.id.useItemsButton)
            exitButton = rootView.findViewById(R.id.exitButton)

            useItem.typeface = FontHelper.getBoldTypeFace(context)
            exitButton.typeface = FontHelper.getBoldTypeFace(context)
            exitButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_use_exit, "collectables_use_exit", null)

            // On the correct items, the group is unlocked and reported as a success. On a wrong
            // selection with attempts to spare, an attempt is used up. Otherwise the group is
            // still unlocked but reported as a failure. Example with 2 attempts: the first wrong
            // try leaves 1 remaining, and the second wrong try ends with false.
            useItem.setOnClickListener {
                if (hasCorrectItems()) {
                    unlockTaskGroup()
                    (activity as MainMenuActivity).collectablesDidComplete(taskGroupToUnlock, true)
                } else if (hasAnotherAttempt()) {
                    decrementAttempt()
                } else {
                    unlockTaskGroup()
                    (activity as MainMenuActivity).collectablesDidComplete(taskGroupToUnlock, false)
                }
            }


            exitButton.setOnClickListener(
                (View.OnClickListener {
                    (activity as MainMenuActivity).dismissCollectableModal()
                    return@OnClickListener
                }))

            featuredGridView = rootView.findViewById(R.id.featuredGridView)
            if (requiredCollectables != null) {
                featuredGridView.numColumns = requiredCollectables!!.size
                featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, null,true, true, false, false)
            } else {
                featuredGridView.numColumns = 1
                featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
            }
            featuredGridView.onItemClickListener =
                OnItemClickListener { _, _, _, _ ->
                }
            collectablesGridView = rootView.findViewById(R.id.collectablesGridView)
            collectablesGridView.setBackgroundColor(
                Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour)
            )
            collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, null, false, false, false, false)
            // Tapping a selected item deselects it. In unlock mode, taps add items with no upper
            // limit. Without a required list, the selection is replaced so at most one item is
            // held.
            collectablesGridView.onItemClickListener =
                OnItemClickListener { _, _, position, _ ->
                    val selectedCollectable = collectables!![position]
                    if (selectedCollectables?.contains(selectedCollectable) ?: false) {
                        selectedCollectables?.remove(selectedCollectable)
                    } else {
                        if (requiredCollectables != null) {
                            selectedCollectables?.add(selectedCollectable)
                        } else {
                            // Without a required set, only one item is selected at a time
                            selectedCollectables?.clear()
                            selectedCollectables?.add(collectables!![position])
                        }
                    }

                    // Deferred to the main looper, so refreshHeaderView and refreshFooterView
                    // below run first using the already updated selection. The rebuilt adapters
                    // receive the live selectedCollectables list.
                    Handler(Looper.getMainLooper()).post {
                        featuredGridView.adapter.let { adapter ->
                            (adapter as GridAdapter).notifyDataSetChanged()
                        }
                        collectablesGridView.adapter.let { adapter ->
                            (adapter as GridAdapter).notifyDataSetChanged()
                        }
                        if (requiredCollectables != null) {
                            featuredGridView.numColumns = requiredCollectables!!.size
                            featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!,selectedCollectables,true,true, false, false)

                            // Passed to the grid adapter once the selection count reaches the
                            // required count, for example 2 of 2. Because of the equality test, a
                            // selection of 3 of 2 does not set it.
                            val allSelected = requiredCollectables!!.size == (selectedCollectables?.size ?: 0)
                            collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, selectedCollectables!!, false,false, allSelected, false)
                        } else {
                            featuredGridView.numColumns = 1
                            featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!,null, true, false, false, false)
                            collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, selectedCollectables!!, false,false, false, true)
                        }
                        featuredGridView.invalidate()
                        collectablesGridView.invalidate()
                    }

                    refreshHeaderView()
                    refreshFooterView()
                }

            // These three views must be assigned before updateUi, which reads them. Calling it
            // earlier would throw UninitializedPropertyAccessException on the lateinit fields.
            requiredWarning = rootView.findViewById(R.id.requiredWarning)
            footer = rootView.findViewById(R.id.footer)
            requiredWarningView = rootView.findViewById(R.id.requiredWarningView)

            updateUi()
        }

        return rootView
    }

    /**
     * Picks white text on a dark theme primary colour and black otherwise, so the header stays
     * readable on the background set in onCreateView.
     */
    private fun accentColour(): Int {
        val isDark = CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))
        return (if (isDark) activity?.resources?.getColor(R.color.white)
            else activity?.resources?.getColor(R.color.black))!!
    }

    /**
     * Fetches the required items again from the prerequisite and checks that each one's serverId
     * appears in the selection. Order and extra items do not matter: required {A,B} with selected
     * {B,A,C} is true. A null required list gives true.
     */
    private fun hasCorrectItems(): Boolean {
        var result = true
        val selected = selectedCollectables
        val required = taskGroupToUnlock?.prerequisite?.getCollectables(activity)

        required?.let { req ->
            req.forEach { requiredItem ->
                val contains = selected?.find { it.serverId == requiredItem.serverId } != null
                result = result && contains
            }
        }

        return result
    }

    /**
     * The short-circuit keeps the !! from running when there is no attempt limit. When there is
     * one, updateUi has set attemptsRemaining. It returns false at 1 remaining, so the last try
     * falls through to the failure branch.
     */
    private fun hasAnotherAttempt(): Boolean {
        return hasAttempts && (attemptsRemaining!! > 1)
    }

    /**
     * Runs on both success and final failure, so the group is unlocked either way; only the flag
     * passed to collectablesDidComplete differs.
     */
    private fun unlockTaskGroup() {
        taskGroupToUnlock?.serverId?.let {
                id -> TaskGroupManager.unlockAndActivateTaskGroup(activity, id)
        }
    }

    /**
     * Shakes the featured strip, clears the selection and rebuilds both grids without it. The Use
     * button is then disabled again whenever items are required.
     */
    private fun decrementAttempt() {
        attemptsRemaining = attemptsRemaining?.minus(1)

        animationRejection()

        selectedCollectables = ArrayList()
        refreshAttemptsView()
        Handler(Looper.getMainLooper()).post {
            collectablesGridView.adapter.let { adapter ->
                (adapter as GridAdapter).notifyDataSetChanged()
            }
            collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, null, false, false, false, false)
            collectablesGridView.invalidate()

            featuredGridView.adapter.let { adapter ->
                (adapter as GridAdapter).notifyDataSetChanged()
            }
            if (requiredCollectables != null) {
                featuredGridView.numColumns = requiredCollectables!!.size
                featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, null,true, true, false, false)
            } else {
                featuredGridView.numColumns = 1
                featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
            }
            featuredGridView.invalidate()
        }

        refreshHeaderView()
        refreshFooterView()
    }

    private fun animationRejection() {
        val shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake)
        featuredView.startAnimation(shakeAnimation)
    }
}
