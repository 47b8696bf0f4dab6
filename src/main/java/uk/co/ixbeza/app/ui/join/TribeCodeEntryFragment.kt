/*
 * Lets a player type a tribe code into a PIN field and join the current game's tribe, with an
 * optional confirmation flow for becoming captain instead. A text watcher stores each edit in
 * `code` and calls submitCode once the PIN reaches its maximum length. submitCode first checks the
 * code against the cached current game. On a mismatch it shows a progress dialog and downloads the
 * game information again on a pool thread, then checks the code against the fresh copy. A match
 * hands the code to JoinActivity; failures become blocking alerts. The fields `code` and `pd` are
 * shared between the UI and the worker thread, and every dismiss path expects submitCode to have
 * created `pd` first.
 */
package uk.co.ixbeza.app.ui.join

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import java.util.Locale

import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.network.GameNotFoundException
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.managers.DownloadManager
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.custom.PinEntryEditText
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ThreadManager
import uk.co.ixbeza.app.utils.constants.Extras

/**
 * Implements AlertActionListener so it can pass itself as the listener to
 * CommonUtils.populateAndShowBlockingAlert; both callbacks at the bottom only log or do nothing.
 */
class TribeCodeEntryFragment : Fragment(), CommonUtils.AlertActionListener {

    /**
     * Written on every text change and read by submitCode and the worker thread; reading it before
     * the first edit throws UninitializedPropertyAccessException.
     */
    lateinit var code: String

    /**
     * Created only in the mismatch branch of submitCode; rejectCode, the success path and
     * showBlockingErrorAlert all dismiss it.
     */
    lateinit var pd: ProgressDialog

    lateinit var txtPinEntry: PinEntryEditText
    lateinit var mGameManager: GameManager
    lateinit var restService: RESTService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set here because onCreateView reads mGameManager.currentGame right after.
        mGameManager = GameManager.getInstance(activity)
        // Built once per fragment instance and reused by every download this fragment starts.
        restService = RESTClient.getClient().create(RESTService::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_tribe_code_entry, container, false)

        txtPinEntry = rootView.findViewById(R.id.txt_pin_entry)
        txtPinEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Submits each time the text reaches full length. For example, with a maximum of 4,
            // typing the fourth character submits; deleting one and typing it again submits a
            // second time.
            override fun afterTextChanged(s: Editable) {
                code = s.toString()
                if (code!!.length == txtPinEntry.getmMaxLength()) {
                    submitCode()
                }
            }
        })



        val captainInfo = rootView.findViewById<TextView>(R.id.captainInfo)
        // Each visible string is looked up through StringTranslator using both the resource id and
        // its key name.
        captainInfo.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.tribe_code_prompt_captain, "tribe_code_prompt_captain", null)

        val captainButton = rootView.findViewById<Button>(R.id.captainButton)
        captainButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.tribe_code_prompt_become_captain, "tribe_code_prompt_become_captain", null)



        val captainView = rootView.findViewById<LinearLayout>(R.id.captainView)

        // The cast to JoinActivity happens on click, before the dialog opens. Only the positive
        // button acts; the neutral button has a null listener, so it just closes the dialog.
        captainButton.setOnClickListener {
            val activity = getActivity() as JoinActivity
            val alertBuilder = AlertDialog.Builder(requireActivity())
            alertBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_title, "confirm_captain_title", null))
            alertBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_message, "confirm_captain_message", null))

            alertBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_action_confirm, "confirm_captain_action_confirm", null)) { dialog, i ->
                activity.didSelectCaptain()
            }
            alertBuilder.setNeutralButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_action_cancel, "confirm_captain_action_cancel", null), null)
            alertBuilder.show()
        }
        // Visibility is decided once, when the view is created, from the cached game; later
        // changes to isCaptainsEnabled are not picked up.
        if (mGameManager.currentGame.isCaptainsEnabled) {
            captainView.visibility = View.VISIBLE
        } else {
            captainView.visibility = View.GONE
        }

        return rootView
    }

    fun submitCode() {
        // This fast path needs no network: a code that matches the cached game joins immediately.
        val correct = mGameManager.currentGame.isCorrectTribeId(code)
        if (correct) {
            val activity = getActivity() as JoinActivity
            activity.didSelectTribeIdentifier(code)
        } else {
            pd = ProgressDialog(activity)
            pd.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.loading_game_info, "loading_game_info", null))
            // Not cancelable, so it stays on screen until one of the background outcomes dismisses
            // it.
            pd.setCancelable(false)
            pd.show()


            val gameCode = mGameManager.currentGame!!.code
            // The full stored game code is passed on, including any part after "/", which the
            // loader splits.
            loadThemeAndLaunchIfSuccessful(gameCode!!)
        }
    }


    /**
     * Only dismisses the progress dialog; no error is shown and the entered PIN stays in the
     * field.
     */
    private fun rejectCode() {
        pd.dismiss()

    }

    /**
     * Runs on a pool thread at background priority. There are three outcomes: the fresh game
     * accepts the code, and the player joins; it rejects it, and rejectCode runs; or an exception
     * is thrown, and it is mapped to an alert.
     */
    private fun loadThemeAndLaunchIfSuccessful(gameCode: String) {
        ThreadManager.getThreadPoolInstance().execute {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()")
            try {
                var newGame: Game?
                val codes = gameCode.split("/").toTypedArray() //game code may carry a second part after "/"
                // For example, "abc/xyz" gives two parts and both are sent; "abc" gives one part
                // and a null second argument. Any part after a second "/" is ignored.
                if (codes.size > 1) {
                    newGame = DownloadManager.downloadGameInformation(activity, restService, codes[0], codes[1])!!
                } else {
                    newGame = DownloadManager.downloadGameInformation(activity, restService, codes[0], null)!!
                }

                // Checks against the newly downloaded game, not the cached one that already failed
                // in submitCode.
                if (!newGame.isCorrectTribeId(code)) {
                    rejectCode()
                    return@execute
                }

                pd.dismiss()

                val activity = getActivity() as JoinActivity
                activity.didSelectTribeIdentifier(code)

            } catch (gameNotFoundException: GameNotFoundException) {
                // This catch comes before the HttpClientErrorException and Exception handlers, so
                // a not-found game gets its own message instead of the generic one.
                displaySpecificQRErrorOrStandardError()

            } catch (httpClientErrorException: HttpClientErrorException) {
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException")
                Log.e("WG", "Loading theme failed: " + httpClientErrorException.statusCode)
                FirebaseUtils.crashLogException(httpClientErrorException)
                // Each mapped status returns early, so the generic alert below only appears for
                // other client-error statuses, such as 403.
                when (httpClientErrorException.statusCode) {
                    HttpStatus.NOT_FOUND -> {
                        showBlockingErrorAlert(
                                getActivity(),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null),
                                arrayOf(Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                                false
                        )

                        return@execute
                    }
                    HttpStatus.UNAUTHORIZED -> {
                        showBlockingErrorAlert(
                                getActivity(),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null),
                                arrayOf(Extras.CHECK_ACTIVITY_START, Extras.CONTACT_ORGANISER_TO_CONFIRM),
                                false
                        )

                        return@execute
                    }
                    HttpStatus.INTERNAL_SERVER_ERROR -> {
                        showBlockingErrorAlert(
                                getActivity(),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", null),
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null),
                                arrayOf(Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                                false
                        )

                        return@execute
                    }
                    else -> {}
                }
                // Fallback alert for HTTP errors not matched above.
                showBlockingErrorAlert(
                        getActivity(),
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                        arrayOf(Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                        false
                )
            } catch (e: Exception) {

                // Catches everything else, including network and SSL failures surfaced as plain
                // exceptions.
                Log.e("WG", "Generic exception in loadThemeAndLaunchIfSuccessful()" + e.message, e)
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception")
                FirebaseUtils.crashLogException(e)
                // Matches substrings of the message case-insensitively. A message containing
                // "Unable to resolve host" reaches the third branch, and all three network
                // branches show the same alert. A null message becomes "" and falls through to the
                // last branch.
                if (e.message.orEmpty().lowercase(Locale.getDefault()).contains("I/O error".lowercase(Locale.getDefault()))) {
                    showBlockingErrorAlert(
                            getActivity(),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                            false
                    )

                } else if (e.message.orEmpty().lowercase(Locale.getDefault()).contains("SSL".lowercase(Locale.getDefault()))) {
                    showBlockingErrorAlert(
                            getActivity(),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                            false
                    )

                } else if (e.message.orEmpty().lowercase(Locale.getDefault()).contains("Unable to resolve host".lowercase(Locale.getDefault()))) {
                    showBlockingErrorAlert(
                            getActivity(),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                            false
                    )

                } else {
                    showBlockingErrorAlert(
                            getActivity(),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                            arrayOf(Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                            false
                    )
                }
                // Only this generic branch quits the game; the not-found and HTTP-error paths
                // leave the current game in place.
                mGameManager.quitGame()
            }
        }
    }

    /**
     * Posts to the UI thread, shows the alert and then dismisses `pd`. If the fragment has no
     * activity, nothing is shown and the dialog is not dismissed. `context` is passed to the alert
     * builder, while runOnUiThread uses the fragment's own activity.
     */
    private fun showBlockingErrorAlert(
            context: Context?,
            alertTitleTxt: String?,
            alertSubtitleTxt: String?,
            errorList: Array<Int>,
            isEndGame: Boolean
    ) {
        val activity = getActivity()
        if (activity != null) {
            activity.runOnUiThread(Runnable {
                CommonUtils.populateAndShowBlockingAlert(
                        context,
                        alertTitleTxt,
                        alertSubtitleTxt,
                        errorList,
                        this,
                        null,
                        isEndGame
                )
                pd.dismiss()
            })
        }
    }

    /**
     * Posts to the UI thread, and showBlockingErrorAlert posts again, so the alert appears one
     * queued step later.
     */
    private fun displaySpecificQRErrorOrStandardError() {
        val activity = getActivity()
        if (activity != null) {
            activity.runOnUiThread(Runnable {
                showBlockingErrorAlert(
                        getActivity(),
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null),
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null),
                        arrayOf(Extras.TRY_AGAIN, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM),
                        false
                )
            })
        }
    }

    /**
     * Support-contact action from the blocking alert is ignored.
     */
    override fun alertCallContactSupport() {}

    /**
     * Alert actions are only logged; none of them retry the code or reset the PIN field.
     */
    override fun alertActionListener(alertAction: String) {
        Log.i("WG", "alertActionListener method enacted")
    }
}
