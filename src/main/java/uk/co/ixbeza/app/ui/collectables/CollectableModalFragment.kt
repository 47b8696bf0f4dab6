/*
 * Shows a modal card about a collectable or a task group's prerequisite in one of five states,
 * picked by a CollectableModalType. onCreate reads the type and two server ids from the arguments
 * and looks up the matching Collectable and TaskGroup. onCreateView binds the views, applies fonts
 * and theme colours, then calls updateUi. onHiddenChanged repeats that read and refresh each time
 * the fragment is shown again, so a reused instance shows what its arguments hold at that moment.
 * updateUi fills the image, texts and buttons, and each button hands control back to the host
 * MainMenuActivity through one of the close helpers.
 */
package uk.co.ixbeza.app.ui.collectables

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.data.db.models.TaskGroup
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskGroupManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper
import uk.co.ixbeza.app.utils.ServerSettings

class CollectableModalFragment : Fragment() {

    /**
     * Selects which branch of updateUi runs; LockedWithoutItems and Locked show the same content
     * and wire the same actions, and differ only in the string keys for the button labels.
     */
    enum class CollectableModalType {
        CollectableModalTypeLockedWithoutItems, CollectableModalTypeLocked, CollectableModalTypeUnlockSuccess, CollectableModalTypeUnlockFailed, CollectableModalTypeCollected
    }
    /**
     * Handed to MainMenuActivity.requestDismissWithTaskGroup to say what to open after the modal
     * closes; close, closeToTasks, closeToMap and closeToTask each pass exactly one of these
     * values.
     */
    enum class CollectableDismissOption {
        CollectableDismissOptionOpenNothing, CollectableDismissOptionOpenTasks, CollectableDismissOptionOpenCurrentMap, CollectableDismissOptionOpenNextTask
    }

    /**
     * Filled from the collectable server id argument; only the Collected branch of updateUi reads
     * it, and a null value falls back to the local drawable and localized strings.
     */
    var collectable: Collectable? = null
    /**
     * Supplies the prerequisite image and texts for the four non-Collected states and is passed to
     * every close helper; closeToMenuPicker passes null instead.
     */
    var taskGroup: TaskGroup? = null

    /**
     * Holds this default only until onCreate replaces it with the value from the arguments.
     */
    private var modalType: CollectableModalType = CollectableModalType.CollectableModalTypeLockedWithoutItems

    /**
     * Bundle keys; whatever code builds this fragment's arguments has to use these same strings or
     * the lookups below miss.
     */
    private var COLLECTABLE_MODAL_TYPE = "collectableModalType"
    private var COLLECTABLE_SERVER_ID = "collectableServerID"
    private var TASK_GROUP_SERVER_ID = "tgServerID"

    // Views
    lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var collectableImageView: ImageView
    private lateinit var primaryButton: Button
    private lateinit var secondaryButton: Button
    private lateinit var confettiView: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null cast requires the arguments to exist and to contain a type; a null here
        // throws instead of falling back to the default above.
        modalType = arguments?.getSerializable(COLLECTABLE_MODAL_TYPE) as CollectableModalType

        // Bundle.getInt returns 0 for an absent key, so these are null only when there are no
        // arguments at all, and a missing id is looked up as 0.
        val collectableID = arguments?.getInt(COLLECTABLE_SERVER_ID)
        val taskGroupID = arguments?.getInt(TASK_GROUP_SERVER_ID)

        // Either lookup may give null, which updateUi covers with fallbacks rather than failing.
        collectable = collectableID?.let { Collectable.getCollectableByServerId(activity, it) }
        taskGroup = taskGroupID?.let { TaskGroupManager.getTaskGroupByServerId(activity, it) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // onCreate runs once per instance, so the arguments are read again here to pick up
            // whatever they hold now that the fragment is visible again.
            modalType = arguments?.getSerializable(COLLECTABLE_MODAL_TYPE) as CollectableModalType

            val collectableID = arguments?.getInt(COLLECTABLE_SERVER_ID)
            val taskGroupID = arguments?.getInt(TASK_GROUP_SERVER_ID)

            collectable = collectableID?.let { Collectable.getCollectableByServerId(activity, it) }
            taskGroup = taskGroupID?.let { TaskGroupManager.getTaskGroupByServerId(activity, it) }

            // Relies on onCreateView having already bound the lateinit views.
            updateUi()
        }
    }

    /**
     * Every branch sets the image, title, subtitle, both button labels and both click listeners;
     * setOnClickListener replaces the earlier listener, so calling this again never stacks
     * actions.
     */
    private fun updateUi() {
        when (modalType) {
            CollectableModalType.CollectableModalTypeLockedWithoutItems -> {
                // Asset
                taskGroup?.prerequisite?.lockedAsset?.let {
                    // The let block runs only when taskGroup, prerequisite and lockedAsset are all
                    // non-null, which is what makes the !! safe; the image is fetched from the
                    // media URL built from its s3Key, given rounded corners of radius 8 with
                    // margin 0, and scaled to fill the view. Since the block returns Unit, the
                    // elvis branch runs only when that chain is null.
                    Picasso.get().load(ServerSettings.url("https://media.example/${taskGroup!!.prerequisite.lockedAsset.s3Key}")).transform(
                        RoundedCornersTransformation(8, 0)).fit().centerCrop().into(collectableImageView)
                } ?: kotlin.run {
                    // Shown when the server gives no locked asset.
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_locked)
                }

                // Title
                val titleText = taskGroup?.prerequisite?.lockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_title, "collectables_locked_title", null)
                title.text = titleText

                // Subtitle
                val subtitleText = taskGroup?.prerequisite?.lockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_description, "collectables_locked_description", null)
                subtitle.text = subtitleText

                // Buttons
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_without_items_primary_action, "collectables_locked_without_items_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_without_items_secondary_action, "collectables_locked_without_items_secondary_action", null)

                // Actions
                primaryButton.setOnClickListener {
                    closeToPicker()
                }
                secondaryButton.setOnClickListener {
                    close()
                }
            }
            // Same content sources and fallbacks as LockedWithoutItems, with the
            // locked_primary/secondary label keys.
            CollectableModalType.CollectableModalTypeLocked -> {

                // Asset
                taskGroup?.prerequisite?.lockedAsset?.let {
                    Picasso.get().load(ServerSettings.url("https://media.example/${taskGroup!!.prerequisite.lockedAsset.s3Key}")).transform(
                        RoundedCornersTransformation(8, 0)).fit().centerCrop().into(collectableImageView)
                } ?: kotlin.run {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_locked)
                }

                // Title
                val titleText = taskGroup?.prerequisite?.lockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_title, "collectables_locked_title", null)
                title.text = titleText

                // Subtitle
                val subtitleText = taskGroup?.prerequisite?.lockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_description, "collectables_locked_description", null)
                subtitle.text = subtitleText

                // Buttons
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_primary_action, "collectables_locked_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_secondary_action, "collectables_locked_secondary_action", null)

                // Actions
                primaryButton.setOnClickListener {
                    closeToPicker()
                }
                secondaryButton.setOnClickListener {
                    close()
                }
            }
            // Reads the unlocked asset, title and description of the prerequisite, falling back to
            // the success drawable and strings.
            CollectableModalType.CollectableModalTypeUnlockSuccess -> {
                // Asset
                taskGroup?.prerequisite?.unlockedAsset?.let {
                    Picasso.get().load(ServerSettings.url("https://media.example/${taskGroup!!.prerequisite.unlockedAsset.s3Key}")).transform(
                        RoundedCornersTransformation(8, 0)).fit().centerCrop().into(collectableImageView)
                } ?: kotlin.run {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_success)
                }

                // Title
                val titleText = taskGroup?.prerequisite?.unlockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_title, "collectables_success_title", null)
                title.text = titleText

                // Subtitle
                val subtitleText = taskGroup?.prerequisite?.unlockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_description, "collectables_success_description", null)
                subtitle.text = subtitleText

                // Buttons
                if (GameManager.getInstance(activity).currentGame.isOpenTasksFromMap) {
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_primary_task_action, "collectables_success_primary_task_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_secondary_screen_action, "collectables_success_secondary_screen_action", null)
                    primaryButton.setOnClickListener {
                        closeToTask()
                    }
                    secondaryButton.setOnClickListener {
                        closeToMap()
                    }
                } else {
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_primary_action, "collectables_success_primary_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_secondary_action, "collectables_success_secondary_action", null)
                    primaryButton.setOnClickListener {
                        closeToMap()
                    }
                    secondaryButton.setOnClickListener {
                        closeToTasks()
                    }
                }

                // Confetti
                confettiView.playAnimation()
            }
            // Mirrors the success branch with the prerequisite's incorrect fields and the failed
            // strings, using the same isOpenTasksFromMap routing but without confetti.
            CollectableModalType.CollectableModalTypeUnlockFailed -> {
                // Asset
                taskGroup?.prerequisite?.incorrectAsset?.let {
                    Picasso.get().load(ServerSettings.url("https://media.example/${taskGroup!!.prerequisite.incorrectAsset.s3Key}")).transform(
                        RoundedCornersTransformation(8, 0)).fit().centerCrop().into(collectableImageView)
                } ?: kotlin.run {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_failed)
                }

                // Title
                val titleText = taskGroup?.prerequisite?.incorrectTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_title, "collectables_failed_title", null)
                title.text = titleText

                // Subtitle
                val subtitleText = taskGroup?.prerequisite?.incorrectDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_description, "collectables_failed_description", null)
                subtitle.text = subtitleText

                // Buttons
                if (GameManager.getInstance(activity).currentGame.isOpenTasksFromMap) {
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_primary_task_action, "collectables_failed_primary_task_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_secondary_screen_action, "collectables_failed_secondary_screen_action", null)
                    primaryButton.setOnClickListener {
                        closeToTask()
                    }
                    secondaryButton.setOnClickListener {
                        closeToMap()
                    }
                } else {
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_primary_action, "collectables_failed_primary_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_secondary_action, "collectables_failed_secondary_action", null)
                    primaryButton.setOnClickListener {
                        closeToMap()
                    }
                    secondaryButton.setOnClickListener {
                        closeToTasks()
                    }
                }
            }
            // The only state driven by collectable instead of taskGroup; primary goes to
            // closeToMenuPicker, which opens the picker with no task group.
            CollectableModalType.CollectableModalTypeCollected -> {
                // Asset
                collectable?.unlockedAsset?.let {
                    // The !! is backed by the let on collectable?.unlockedAsset just above; with
                    // no asset the generic blob drawable is used.
                    Picasso.get().load(ServerSettings.url("https://media.example/${collectable!!.unlockedAsset.s3Key}")).transform(
                        RoundedCornersTransformation(8, 0)).fit().centerCrop().into(collectableImageView)
                } ?: kotlin.run {
                    collectableImageView.setImageResource(R.drawable.collectable_blob)
                }

                // Title
                val titleText = collectable?.unlockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_title, "collectable_found_title", null)
                title.text = titleText

                // Subtitle
                val subtitleText = collectable?.unlockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_description, "collectable_found_description", null)
                subtitle.text = subtitleText

                // Buttons
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_primary_action, "collectable_found_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_secondary_action, "collectable_found_secondary_action", null)

                // Actions
                primaryButton.setOnClickListener {
                    closeToMenuPicker()
                }
                secondaryButton.setOnClickListener {
                    close()
                }

                // Confetti
                confettiView.playAnimation()
            }
        }
    }

    /**
     * Views exist only from here on, which is why the first updateUi call is made at the end of
     * this method rather than in onCreate.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_collectable_modal, container, false)

        // Get references to our views
        title = v.findViewById(R.id.title)
        subtitle = v.findViewById(R.id.subtitle)
        collectableImageView = v.findViewById(R.id.collectableImageView)
        primaryButton = v.findViewById(R.id.primaryButton)
        secondaryButton = v.findViewById(R.id.secondaryButton)
        confettiView = v.findViewById(R.id.confetti)

        // Setup fonts
        title.typeface = FontHelper.getBoldTypeFace(activity)
        subtitle.typeface = FontHelper.getNormalTypeFace(activity)
        primaryButton.typeface = FontHelper.getBoldTypeFace(activity)
        secondaryButton.typeface = FontHelper.getNormalTypeFace(activity)

        // Setup colours of buttons
        val primaryColour = Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour)
        // The primary button is filled with the theme colour and gets a contrasting text colour;
        // the secondary button keeps its own background and uses the theme colour for its text.
        primaryButton.setBackgroundColor(primaryColour)
        primaryButton.setTextColor(accentColour())

        secondaryButton.setTextColor(primaryColour)

        // The data was loaded in onCreate, so the card can be filled as soon as the views are
        // bound.
        updateUi()

        return v
    }

    /**
     * Every helper below casts the host activity to MainMenuActivity, so this fragment only works
     * inside that activity; any other host throws ClassCastException on a button tap.
     */
    private fun closeToPicker() {
        (activity as MainMenuActivity).requestPickerWithTaskGroup(taskGroup)
    }

    /**
     * Passing null asks the activity for the picker without tying it to a task group.
     */
    private fun closeToMenuPicker() {
        (activity as MainMenuActivity).requestPickerWithTaskGroup(null)
    }

    /**
     * Dismisses with OpenNothing, so the activity is asked to open nothing further after closing.
     */
    private fun close() {
        (activity as MainMenuActivity).requestDismissWithTaskGroup(
            taskGroup,
            CollectableDismissOption.CollectableDismissOptionOpenNothing
        )
    }

    /**
     * Reached from the success and failed states when isOpenTasksFromMap is false.
     */
    private fun closeToTasks() {
        (activity as MainMenuActivity).requestDismissWithTaskGroup(
            taskGroup,
            CollectableDismissOption.CollectableDismissOptionOpenTasks
        )
    }

    /**
     * Reached from both success and failed states, as primary or secondary depending on
     * isOpenTasksFromMap.
     */
    private fun closeToMap() {
        (activity as MainMenuActivity).requestDismissWithTaskGroup(
            taskGroup,
            CollectableDismissOption.CollectableDismissOptionOpenCurrentMap
        )
    }

    /**
     * The only route to OpenNextTask, used only when isOpenTasksFromMap is true.
     */
    private fun closeToTask() {
        (activity as MainMenuActivity).requestDismissWithTaskGroup(
            taskGroup,
            CollectableDismissOption.CollectableDismissOptionOpenNextTask
        )
    }

    /**
     * Chooses white text for a dark theme colour and black for a light one, so the primary button
     * label stays readable on its theme-coloured background.
     */
    private fun accentColour(): Int {
        // The theme colour is parsed again here with the same parseColor call as in onCreateView,
        // so the same unparsable string would throw here too.
        val isDark = CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))
        val accent = if (isDark) {
            activity?.resources?.getColor(R.color.white)
        } else {
            activity?.resources?.getColor(R.color.black)
        }
        // Requires the fragment to be attached; with no activity both branches are null and the !!
        // throws.
        return accent!!
    }
}
