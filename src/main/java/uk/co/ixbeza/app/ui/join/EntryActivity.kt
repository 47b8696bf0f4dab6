/*
 * Decides the first screen at launch, opens it and then closes itself. It first sets edge-to-edge
 * window colours and crash-report keys. performNextStep then reads flags from the WG_PREFS
 * preferences and checks three things in priority order: a pending first-install deep link code,
 * then a pending deep link code, then a saved game in progress. Every path starts either
 * AccessActivity or MainMenuActivity and finishes this activity, so it is not left on the back
 * stack.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.WindowCompat
import io.branch.referral.Branch
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils

class EntryActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars; the bar colours below then come from
        // CommonUtils for this context.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = CommonUtils.getStatusBarColor(this@EntryActivity)
        window.navigationBarColor = CommonUtils.getNavigationBarColor(this@EntryActivity)

        FirebaseUtils.crashSetString("version", "4.5.0")
        FirebaseUtils.crashSetString("flavor", "wildgoose")
        FirebaseUtils.crashSetBool("phone", CommonUtils.isPhone(this@EntryActivity))

        performNextStep()
    }

    private fun performNextStep() {
        val p = this@EntryActivity.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE)
        val e = p.edit()
        val mGameManager = GameManager.getInstance(this@EntryActivity)

        val firstInstallDeeplinkCode = p.getString("FIRST_INSTALL_DEEPLINK_CODE", "")
        val firstInstallProcessed = p.getBoolean("FIRST_INSTALL_PROCESSED", false)
        val deeplinkCode = p.getString("DEEPLINK_CODE", "")
        val deeplinkProcessed = p.getBoolean("DEEPLINK_PROCESSED", false)

        // Checked by key presence rather than value, and read before the flag is written, so
        // appOpenedBefore stays false for the whole of the first launch.
        val appOpenedBefore = p.contains("APP_OPENED_BEFORE")
        if (!appOpenedBefore) {
            e.putBoolean("APP_OPENED_BEFORE", true)
            e.apply()
        }

        // A pending first-install code takes priority, and the extra tells AccessActivity that it
        // came from that link. If the code is present but already processed, the else branch
        // clears it and resets the processed flag, so it is not considered again.
        if (!firstInstallDeeplinkCode.isNullOrEmpty() && !firstInstallProcessed) {
            val intent = Intent(this@EntryActivity, AccessActivity::class.java)
            intent.putExtra("FROM_FIRST_INSTALL_DEEP_LINK", true)
            startActivity(intent)
            finish()
            return
        }
        else if (!firstInstallDeeplinkCode.isNullOrEmpty()) {
            e.putString("FIRST_INSTALL_DEEPLINK_CODE", "")
            e.putBoolean("FIRST_INSTALL_PROCESSED", false)
            e.apply()
        }

        // On first launch, store any code delivered through Branch's referring params
        if (deeplinkCode.isNullOrEmpty() && !appOpenedBefore) {
            try {
                val params = Branch.getInstance().latestReferringParams
                if (params != null && params.has("code")) {
                    val branchCode = params.optString("code", "")
                    if (!branchCode.isNullOrEmpty()) {
                        e.putString("DEEPLINK_CODE", branchCode)
                        e.putBoolean("DEEPLINK_PROCESSED", false)
                        e.apply()
                    }
                }
            }
            catch (exception: Exception) {}
        }

        if (!deeplinkCode.isNullOrEmpty() && !deeplinkProcessed) {
            startActivity(Intent(this@EntryActivity, AccessActivity::class.java))
            finish()
            return
        }

        // resumeGame runs before currentPlayer is read. A non-null player sends the user to the
        // main menu; a null player, or no game in progress, sends them to AccessActivity.
        val inProgress = p.getBoolean("GAME_IN_PROGRESS", false)
        if (inProgress) {
            mGameManager.resumeGame()

            if (mGameManager.currentPlayer != null) {
                startActivity(Intent(this@EntryActivity, MainMenuActivity::class.java))
            }
            else {
                startActivity(Intent(this@EntryActivity, AccessActivity::class.java))
            }
        }
        else {
            startActivity(Intent(this@EntryActivity, AccessActivity::class.java))
        }

        finish()
    }

}
