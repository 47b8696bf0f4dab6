/*
 * Shows a login screen where the user types an identifier, authenticates it against the server on
 * a background thread and, on success, opens JoinActivity carrying the game code, the auth
 * response and the typed identifier. onCreate styles the window, toolbar and button from
 * GameManager's current theme, restores a preloaded game when the shared preferences flag one, and
 * installs inset listeners for edge-to-edge drawing. A button tap creates the progress dialog `pd`
 * and calls login, which hands the Runnable from loadThemeAndLaunchIfSuccessful to a thread pool.
 * That Runnable authenticates, splits the returned game code, fetches theme and game data, and
 * turns each failure into a blocking alert on the UI thread. `pd` is shared by the click handler,
 * the worker and the alert helper, so it must be created before login runs.
 */
package uk.co.ixbeza.app.ui.join

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import java.util.ArrayList
import java.util.Locale

import kotlin.math.max

import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.network.GameNotFoundException
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.data.network.models.AuthResponse
import uk.co.ixbeza.app.databinding.ActivityLoginBinding
import uk.co.ixbeza.app.managers.DownloadManager
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FileUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ThreadManager
import uk.co.ixbeza.app.utils.constants.Extras

/**
 * Implements CommonUtils.AlertActionListener so that the blocking alerts shown from the worker can
 * call back into this activity; both callbacks here only log or do nothing.
 */
class LoginActivity : AbstractActivity(), CommonUtils.AlertActionListener {

    private lateinit var binding: ActivityLoginBinding
    private val TAG = "AccessActivity"
    /**
     * Created anew on every tap in btnNextClicked and dismissed from the worker and from UI-thread
     * alert code; onDestroy checks isInitialized because the dialog never exists if the user
     * leaves without tapping.
     */
    lateinit var pd: ProgressDialog
    lateinit var mGameManager: GameManager
    lateinit var restService: RESTService
    /**
     * Set by login from the text field, then read by the worker and by launchJoinActivity; reading
     * it before login has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tempAuthIdentifier: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars; the inset listeners registered at the end of
        // onCreate then shift the toolbar and pad the scroll container so nothing sits under the
        // bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = CommonUtils.getStatusBarColor(this)
        window.navigationBarColor = CommonUtils.getNavigationBarColor(this)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        val toolbar = findViewById<Toolbar>(R.id.join_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The `!!` throws a NullPointerException here if RESTClient has no client, so this screen
        // cannot open without one.
        restService = RESTClient.getClient()!!.create(RESTService::class.java)
        mGameManager = GameManager.getInstance(this)
        binding.hintLogin.text = StringTranslator.getInstance(this).localizedStringForKey(R.string.hint_login, "hint_login", null)
        binding.btnNext.text = StringTranslator.getInstance(this).localizedStringForKey(R.string.button_login, "button_login", null)

        val primaryColor = Color.parseColor(mGameManager.currentTheme.primaryColour)

        // Both branches give white text; a dark primary colour tints the button with that colour,
        // and a light one tints it black, so the white label keeps enough contrast either way.
        if (CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.primaryColour))) {
            binding.btnNext.background.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
            binding.btnNext.setTextColor(resources.getColor(R.color.white))
        } else {
            val blackColor = Color.parseColor("#000000")
            binding.btnNext.background.setColorFilter(blackColor, PorterDuff.Mode.SRC_IN)
            binding.btnNext.setTextColor(resources.getColor(R.color.white))
        }

        val prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE)
        // When a game is already loaded, this restores the game and theme if either is missing,
        // copies the game code into this activity's own intent extras and shows the game name in
        // the action bar.
        if (prefs.getBoolean("GAME_LOADED", false)) {

            if (mGameManager.currentGame == null || mGameManager.currentTheme == null) {
                mGameManager.setupPreloadedGame()
            }

            intent.putExtra("GAME_CODE", mGameManager.currentGame.code)
            setGameNameInTitle()
        }

        binding.gameCodeEditText.hint = StringTranslator.getInstance(this).localizedStringForKey(R.string.auth_placeholder, "auth_placeholder", null)

        // Only afterTextChanged does any work: the button is enabled exactly while the field holds
        // at least one character, so clearing the last character disables it again.
        binding.gameCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                binding.btnNext.isEnabled = binding.gameCodeEditText.text.toString().isNotEmpty()
            }
        })

        val options = BitmapFactory.Options()
        options.inPurgeable = true
        options.inScaled = true
        // The density is truncated to an Int, so a density of 2.75 sets inDensity to 2 and 1.5
        // sets it to 1.
        options.inDensity = resources.displayMetrics.density.toInt()

        // A background is decoded only when the theme names one; if decoding runs out of memory,
        // the view falls back to the flat primary colour and the error is reported to Firebase.
        if (mGameManager.currentTheme.primaryBackground != null) {
            try {
                setUpBackgroundImageAndCircles(options)
            } catch (e: OutOfMemoryError) {
                binding.background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.primaryColour))
                Log.d(TAG, "Not enough memory to decode join background. ${e.message}")
                FirebaseUtils.crashLogException(e)
            }
        }

        val shapeDrawable = ShapeDrawable(RectShape())
        shapeDrawable.paint.color = Color.parseColor(mGameManager.currentTheme.primaryColour)

        supportActionBar!!.setBackgroundDrawable(shapeDrawable)

        // A light primary colour recolours the overflow button through a layout listener; a dark
        // one tints the navigation icon white instead, and only when the toolbar has one.
        if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.primaryColour))) { setOverflowButtonColor(this)} else {
            if (toolbar.navigationIcon != null) {
                toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            }
        }

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)!!
        // The helper says whether icons should be light, and this flag asks for dark icons when
        // true, so the value is inverted; the navigation-bar equivalent is applied only from API
        // 26 (O) onward.
        insetsController.isAppearanceLightStatusBars = !CommonUtils.shouldUseLightStatusBarIcons(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController.isAppearanceLightNavigationBars = !CommonUtils.shouldUseLightNavigationBarIcons(this)
        }

        // Pushes the toolbar below the status bar by setting its top margin to the top system-bar
        // inset; a zero inset leaves the margin alone. The insets are returned unconsumed so that
        // later listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, windowInsets ->
            val barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            if (barsInsets.top > 0) {
                val params = v.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
                params.topMargin = barsInsets.top
                v.layoutParams = params
            }
            windowInsets
        }

        val joinScrollContainer = findViewById<View>(R.id.joinScrollContainer)
        if (joinScrollContainer != null) {
            // Bottom padding uses whichever is larger, the navigation bar or the keyboard, so with
            // a 48 px bar and an 800 px keyboard it becomes 800 and the field stays above the
            // keyboard. Returning CONSUMED stops the children from applying the same insets a
            // second time.
            ViewCompat.setOnApplyWindowInsetsListener(joinScrollContainer) { v, windowInsets ->
                val barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                v.setPadding(
                    barsInsets.left,
                    barsInsets.top,
                    barsInsets.right,
                    max(barsInsets.bottom, imeInsets.bottom)
                )
                WindowInsetsCompat.CONSUMED
            }
        }

        val backgroundImage = findViewById<View>(R.id.background)
        if (backgroundImage != null) {
            // Returns the insets unchanged and applies no padding, so the background image still
            // fills the area behind the system bars.
            ViewCompat.setOnApplyWindowInsetsListener(backgroundImage) { v, windowInsets ->
                windowInsets
            }
        }

    }


    /**
     * Dismisses a dialog that may still be showing when the activity is destroyed, so that its
     * window is not left attached to a finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (::pd.isInitialized) {
            pd.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow simply closes this screen and returns to whatever screen lies
            // beneath it.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Its signature takes a View, as a layout onClick handler needs. The dialog is not cancelable,
     * so it stays up until the worker launches the next screen or an alert dismisses it. login
     * returns at once because the network work runs on the pool, so the keyboard is hidden right
     * after the request is queued.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnNextClicked(view: View) {
        pd = ProgressDialog(this)
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.loading_game_info, "loading_game_info", null))
        pd.setCancelable(false)
        if (!pd.isShowing) pd.show()
        login()

        hideSoftKeyboard()
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        view?.let {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
    /**
     * Builds a custom action bar view holding the theme logo and writes the game name, quoted,
     * into the name text view. A NullPointerException anywhere in this method, such as a missing
     * game or action bar, is swallowed.
     */
    private fun setGameNameInTitle() {
        try {
            // Load logo from file system, write into ImageView
            var logo: BitmapDrawable? = null
            val gameNameInTitle = mGameManager.currentGame.name
            val abs = supportActionBar

            val mInflater = layoutInflater
            val mCustomView = mInflater.inflate(R.layout.actionbar_join_layout, null)

            val scale = resources.displayMetrics.density
            // Converts 80 dp to pixels for the custom view's width; at density 2.0 that is 160 px,
            // at 3.0 it is 240 px.
            val dpAsPixels = (80 * scale).toInt()

            val layoutParams = ActionBar.LayoutParams(dpAsPixels, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL)
            val mCustomImageView = mCustomView.findViewById<ImageView>(R.id.actionbar_imageview)
            if (mGameManager.currentTheme != null && mGameManager.currentTheme.logo != null) {
                try {
                    // The logo is read from the local "themes/" folder under its s3Key; a failed
                    // decode returns null and leaves the image view empty, and running out of
                    // memory is only logged.
                    val bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(this, "themes/" + mGameManager.currentTheme.logo.s3Key))
                    if (bitmap != null) {
                        logo = BitmapDrawable(resources, bitmap)
                        mCustomImageView.setImageDrawable(logo)
                    }
                } catch (e: OutOfMemoryError) {
                    Log.d(TAG, "Out of memory trying to load Logo")
                }

            }

            // Demo-mode games get a "DEMO MODE" prefix before the quoted name, so a game named X
            // shows as DEMO MODE "X".
            if (mGameManager.currentGame.isDemoMode) {
                binding.gameNameTextView.text = "DEMO MODE \"$gameNameInTitle\""
            } else {
                binding.gameNameTextView.text = "\"$gameNameInTitle\""
            }

            // `abs!!` throws when there is no support action bar; the catch below then leaves the
            // default title in place.
            abs!!.setCustomView(mCustomView, layoutParams)
            abs.setDisplayShowCustomEnabled(true)
            abs.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            // Title stays unchanged when game data or the action bar is missing
        }

    }

    /**
     * Decodes the theme's primary background from the local "themes/" folder, shows it with FILL
     * gravity, and sizes the image view to full width and the screen height minus
     * CommonUtils.dpToPx(this, 24). If the decode returns null, the view keeps whatever it had. An
     * OutOfMemoryError thrown here is caught by onCreate.
     */
    private fun setUpBackgroundImageAndCircles(opts: BitmapFactory.Options) {
        val mCloudsImageDrawable: BitmapDrawable?

        val background = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(this,"themes/" + mGameManager.currentTheme.primaryBackground.s3Key), opts)
        if (background != null) {
            val backgroundHeight = background.getHeight()
            val backgroundWidth = background.getWidth()

            mCloudsImageDrawable = BitmapDrawable(resources, background)
            mCloudsImageDrawable.gravity = Gravity.FILL
            binding.background.setImageDrawable(mCloudsImageDrawable)

            val metrics = DisplayMetrics()
            (applicationContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)

            val deviceHeight = metrics.heightPixels
            val deviceWidth = metrics.widthPixels

            // For example, a 2340 px screen height where dpToPx returns 72 gives a height of 2268
            // px.
            val targetHeight = deviceHeight - CommonUtils.dpToPx(this, 24)

            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, targetHeight)
            binding.background.layoutParams = params
        }
    }

    /**
     * Waits for layout, finds the overflow button by the standard AppCompat overflow content
     * description, tints it black and swaps its icon. If no match exists yet, the listener stays
     * registered and tries again on the next layout pass. It removes itself after the first
     * success, so the icon is replaced only once.
     */
    private fun setOverflowButtonColor(activity: AppCompatActivity) {
        val overflowDescription = activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
        val decorView = activity.window.decorView as ViewGroup
        val viewTreeObserver = decorView.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val outViews = ArrayList<View>()
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                if (outViews.isEmpty()) {
                    return
                }
                // Only the first view with that description is used, and it is cast to ImageView.
                val overflow = outViews[0] as ImageView
                overflow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.MULTIPLY)
                overflow.setImageResource(R.drawable.btn_icon_settings2x)
                decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Stores the typed text as the auth identifier, but the game code sent comes from
     * GameManager's current game, not from the text field. With no loaded game or a blank code,
     * the dialog is dismissed and nothing else happens, and no alert is shown.
     */
    private fun login() {
        tempAuthIdentifier = binding.gameCodeEditText.text.toString()
        val enteredGameCode = mGameManager.currentGame?.code
        if (enteredGameCode.isNullOrBlank()) {
            if (pd.isShowing) pd.dismiss()
            return
        }

        ThreadManager.getThreadPoolInstance().execute(loadThemeAndLaunchIfSuccessful(enteredGameCode))
    }

    /**
     * Builds the worker body run on the thread pool. Each error path ends in
     * showBlockingErrorAlert or displaySpecificQRErrorOrStandardError, which move to the UI
     * thread. The success paths dismiss the dialog and launch JoinActivity.
     */
    private fun loadThemeAndLaunchIfSuccessful(gameCodeEntered: String): Runnable {
        return Runnable {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()")
            try {
                // A null response, an unauthenticated response or a missing gameCode each throw
                // HttpClientErrorException(null), so they all reach the HTTP-error handler below.
                val authResponse: AuthResponse? = mGameManager.requestAuthentication(restService, gameCodeEntered, tempAuthIdentifier)

                if (authResponse != null) {
                    if (authResponse.authenticated) {

                        // When a game is already loaded, no theme or game download happens;
                        // JoinActivity opens with the code that was passed into this Runnable.
                        if (mGameManager.currentGame != null) {
                            if (pd.isShowing) pd.dismiss()
                            launchJoinActivity(gameCodeEntered, authResponse)
                            return@Runnable
                        }

                        if (authResponse.gameCode != null) {

                            val authenticatedGameCodeMine: String? = authResponse.gameCode
                            val authenticatedGameCode = authenticatedGameCodeMine
                            var rawGameCode = authResponse.gameCode
                            val prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE)
                            val edit = prefs.edit()

                            // A returned code containing "@" is split: the first part is saved as
                            // REJOIN_PIN and the second becomes the code used below. For example,
                            // "1234@ABC/7" stores REJOIN_PIN "1234" and continues with "ABC/7";
                            // any part after a second "@" is dropped.
                            if (authenticatedGameCodeMine != null && authenticatedGameCodeMine.contains("@")) {
                                val tempId = authenticatedGameCodeMine.split("@").toTypedArray()

                                if (tempId.size > 1) {
                                    try {
                                        rawGameCode = tempId[1]
                                        edit.putString("REJOIN_PIN", tempId[0])
                                        edit.apply()
                                    } catch (e: NumberFormatException) { }
                                }
                            }

                            // Splits on "/": with "ABC/7", code[0] is "ABC" and "7" is saved as
                            // TRIBE_ID. A code without a slash yields one element, so tribeId
                            // stays null.
                            val code = rawGameCode!!.split("/").toTypedArray()
                            var tribeId: String? = null
                            if (code.size > 1) {
                                try {
                                    tribeId = code[1]
                                    edit.putString("TRIBE_ID", tribeId)
                                    edit.apply()
                                } catch (e: NumberFormatException) { }
                            }

                            // A NullPointerException while fetching the theme is rethrown as
                            // GameNotFoundException, which leads to the game-not-found alert.
                            try {
                                mGameManager.getTheme(restService, code[0])
                            } catch (e: NullPointerException) {
                                throw GameNotFoundException()
                            }
                            // The tribe id is passed only when the code had one; a null result
                            // makes `!!` throw, which the generic Exception handler catches.
                            val game: Game = if (code.size > 1) DownloadManager.downloadGameInformation(this@LoginActivity, restService, code[0], code[1])!! else DownloadManager.downloadGameInformation(this@LoginActivity, restService, code[0], null)!!
                            val tribes = ArrayList(game.tribes)
                            // A game that has tribes needs a tribe id from the code; without one
                            // it is treated as not found.
                            if (tribeId == null && tribes.size > 0) {
                                throw GameNotFoundException()
                            }

                            val isUserAuthRequired: Boolean = game.userAuthRequired
                            val requestedAuth = isUserAuthRequired && !authResponse.authenticated

                            if (pd.isShowing) pd.dismiss()
                            // Launches with authenticatedGameCode, which is the full code returned
                            // by the server, including any "@" and "/" parts, not the trimmed
                            // code[0].
                            if (!requestedAuth) launchJoinActivity(authenticatedGameCode, authResponse)

                        } else {
                            throw HttpClientErrorException(null)
                        }
                    } else {
                        throw HttpClientErrorException(null)
                    }
                } else {
                    throw HttpClientErrorException(null)
                }

            } catch (ex: GameNotFoundException) {
                displaySpecificQRErrorOrStandardError()
            } catch (ex: HttpClientErrorException) {
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException")
                Log.e(TAG, "Loading theme failed: " + ex.statusCode)

                // Maps the status to a case: 404 gives 1 (invalid game), 401 gives 2 (game not
                // active), 500 gives 3 (service unavailable), and any other status gives -1
                // (generic joining error). Enum constants are singletons, so comparing them with
                // === works.
                var expectedNumberForNotFound = -1
                if (ex.statusCode === HttpStatus.NOT_FOUND) {
                    expectedNumberForNotFound = 1
                } else if (ex.statusCode === HttpStatus.UNAUTHORIZED) {
                    expectedNumberForNotFound = 2
                } else if (ex.statusCode === HttpStatus.INTERNAL_SERVER_ERROR){
                    expectedNumberForNotFound = 3
                }

                // Each case pairs a localized title and subtitle with a list of suggested-action
                // ids, shown through the same non-end-game blocking alert.
                when (expectedNumberForNotFound) {
                    1 -> { // Game was not found on the server
                        val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null)
                        val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null)
                        val errorListOfActions = mutableListOf<Int>()
                        errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                        showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                    }
                    2 -> {
                        val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null)
                        val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null)
                        val errorListOfActions = mutableListOf<Int>()
                        errorListOfActions.add(Extras.CHECK_ACTIVITY_START)
                        errorListOfActions.add(Extras.CONTACT_ORGANISER_TO_CONFIRM)
                        showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                    }
                    3 -> {
                        val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", null)
                        val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null)
                        val errorListOfActions = mutableListOf<Int>()
                        errorListOfActions.add(Extras.TRY_AGAIN_LATER)
                        errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                        showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                    }
                    -1 -> {
                        val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null)
                        val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null)
                        val errorListOfActions = mutableListOf<Int>()
                        errorListOfActions.add(Extras.TRY_AGAIN_LATER)
                        errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                        showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Generic exception in loadThemeAndLaunchIfSuccessful()" + ex.message, ex)
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception")

                // The exception message is matched without regard to case against "I/O error",
                // "SSL" and "Unable to resolve host", and any of them shows the poor-internet
                // alert. A null or non-matching message falls through to the login-unsuccessful
                // alert.
                if (ex.message != null && ex.message!!.lowercase(Locale.getDefault()).contains("I/O error".lowercase(Locale.getDefault()))) {
                    val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null)
                    val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null)
                    val errorListOfActions = mutableListOf<Int>()
                    errorListOfActions.add(Extras.CHECK_INTERNET_CONNECTION)
                    errorListOfActions.add(Extras.TRY_MOVING_OR_OTHER_NETWORK)
                    errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                    showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                } else if (ex.message != null && ex.message!!.lowercase(Locale.getDefault()).contains("SSL".lowercase(Locale.getDefault()))) {
                    val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null)
                    val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null)
                    val errorListOfActions = mutableListOf<Int>()
                    errorListOfActions.add(Extras.CHECK_INTERNET_CONNECTION)
                    errorListOfActions.add(Extras.TRY_MOVING_OR_OTHER_NETWORK)
                    errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                    showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                } else if (ex.message != null && ex.message!!.lowercase(Locale.getDefault()).contains("Unable to resolve host".lowercase(Locale.getDefault()))) {
                    val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null)
                    val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null)
                    val errorListOfActions = mutableListOf<Int>()
                    errorListOfActions.add(Extras.CHECK_INTERNET_CONNECTION)
                    errorListOfActions.add(Extras.TRY_MOVING_OR_OTHER_NETWORK)
                    errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_SUPPORT)
                    showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                } else {
                    val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_user_unsuccessful_title, "error_user_unsuccessful_title", null)
                    val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_user_unsuccessful_subtitle, "error_user_unsuccessful_subtitle", null)
                    val errorListOfActions = mutableListOf<Int>()
                    errorListOfActions.add(Extras.CHECK_LOGIN)
                    errorListOfActions.add(Extras.CONTACT_ORGANISER_FOR_LOGIN)
                    showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
                }
            }
        }
    }

    /**
     * Passes the code, the auth response and the typed identifier on to JoinActivity, then
     * finishes, so Back does not return to this login screen.
     */
    private fun launchJoinActivity(gameCode: String?, authResponse: AuthResponse?) {
        val intent = Intent(this, JoinActivity::class.java)
        intent.putExtra("GAME_CODE", gameCode)
        intent.putExtra("PRE_AUTH_DATA", authResponse)
        intent.putExtra("AUTH_IDENTIFIER", tempAuthIdentifier)
        startActivity(intent)
        finish()
    }

    /**
     * Always shows the same game-not-found alert, with try again, check the code and contact the
     * organiser as actions, and posts it to the UI thread.
     */
    private fun displaySpecificQRErrorOrStandardError() {
        runOnUiThread {
            val title = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null)
            val subtitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null)
            val errorListOfActions = mutableListOf<Int>()
            errorListOfActions.add(Extras.TRY_AGAIN)
            errorListOfActions.add(Extras.CHECK_GAME_CODE_IS_VALID)
            errorListOfActions.add(Extras.CONTACT_ORGANISER_TO_CONFIRM)
            showBlockingErrorAlert(this, title, subtitle, errorListOfActions.toTypedArray(), false)
        }
    }

    /**
     * Every error alert passes through here. It posts to the UI thread, shows the alert with this
     * activity as listener, then dismisses `pd`, which must already be initialized.
     */
    private fun showBlockingErrorAlert(
        context: Context,
        alertTitleTxt: String,
        alertSubtitleTxt: String,
        errorList: Array<Int>?,
        isEndGame: Boolean
    ) {
        runOnUiThread {
            CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, this, null, isEndGame)
            pd.dismiss()
        }
    }

    /**
     * Alert actions are only logged here; none of them changes screen or retries the login.
     */
    override fun alertActionListener(alertAction: String?) {
        Log.i(TAG, "alertActionListener method enacted")
    }

    override fun alertCallContactSupport() {
    }

}
