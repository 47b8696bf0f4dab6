/*
 * A fragment that shows a fundraising goal page. When created, and again each time it is unhidden,
 * it asks the REST service for the goal page status using the current player's access token. A
 * successful body is stored on the current game and saved through the database helper. Then reload
 * renders whatever page the game holds: a header image, a pie chart of amount raised against
 * target, a call-to-action button and six list rows. The view binding is shared state; network
 * callbacks return early once it is cleared, because reload dereferences it.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.j256.ormlite.android.apptools.OpenHelperManager
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.DatabaseHelper
import uk.co.ixbeza.app.data.db.models.GoalPageStatus
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.databinding.FragmentDonationsBinding
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ServerSettings

class DonationsFragment() : Fragment() {

    private var _binding: FragmentDonationsBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Assigned in onCreate and read by syncAndReload, reload and getPage, so none of them may run
     * before onCreate.
     */
    lateinit var mGameManager: GameManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before syncAndReload, which reads the current player's access token from it.
        mGameManager = GameManager.getInstance(activity)

        // onCreate runs before onCreateView, so this request can finish before the binding exists;
        // the callback guard then drops that response instead of rendering.
        syncAndReload()


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDonationsBinding.inflate(inflater, container, false)
        return binding.root

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The callbacks in syncAndReload test this null to skip rendering into a destroyed view.
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refetches only on becoming visible; hiding the fragment starts no request.
        if(!hidden) {
            syncAndReload()
        }
    }

    /**
     * Every path ends in reload(true), so the user sees the freshest stored page, or the no-data
     * dialog when none has ever been saved.
     */
    private fun syncAndReload() {

        val accessToken: String = mGameManager.currentPlayer.accessToken
        val restService = RESTClient.getClient().create(RESTService::class.java)
        restService.getGoalPage(accessToken).enqueue(object : Callback<GoalPageStatus> {


            override fun onResponse(
                call: Call<GoalPageStatus>,
                response: Response<GoalPageStatus>
            ) {
                // A response can arrive after the view is destroyed or the fragment is detached;
                // reload would then dereference a null binding or a missing activity.
                if (_binding == null || !isAdded) return
                if (response.isSuccessful && response.body() != null) {
                    // Saving the page on the game row lets a later failed or unsuccessful request
                    // still render this page from the game.
                    val databaseHelper: DatabaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper::class.java)
                    val game = mGameManager.currentGame
                    game.goalPageStatus = response.body()
                    databaseHelper.gameDataDao.update(game)
                    reload(true)
                } else {
                    // An error status falls back to the page stored by an earlier sync, if any.
                    reload(true)
                }
            }

            override fun onFailure(call: Call<GoalPageStatus>, t: Throwable) {
                if (_binding == null || !isAdded) return
                // Network failure takes the same fallback as an error response.
                reload(true)
            }


        })
    }

    /**
     * With errorIfNotFound false, a missing page leaves the view untouched and shows nothing.
     * Callers must hold a live binding, because the page branch writes to views directly.
     */
    fun reload(errorIfNotFound: Boolean){

        val page = mGameManager.currentGame.goalPageStatus
        // No page stored yet, e.g. the first request failed before any success was saved.
        if(page == null){
            if (errorIfNotFound) {
                val alertDialogBuilder = AlertDialog.Builder(
                    requireActivity()
                )
                alertDialogBuilder.setTitle(
                    StringTranslator.getInstance(activity).localizedStringForKey(
                        R.string.goal_page_no_data_title,
                        "goal_page_no_data_title",
                        null
                    )
                )
                alertDialogBuilder.setMessage(
                    StringTranslator.getInstance(activity).localizedStringForKey(
                        R.string.goal_page_no_data_message,
                        "goal_page_no_data_message",
                        null
                    )
                )

                // The button always dismisses the dialog; it opens the map only when the host
                // activity is a MainMenuActivity.
                alertDialogBuilder.setPositiveButton(
                    StringTranslator.getInstance(activity).localizedStringForKey(
                        R.string.goal_page_no_data_cta,
                        "goal_page_no_data_cta",
                        null
                    )
                ) { _, _ ->
                    if(activity is MainMenuActivity){
                        (activity as MainMenuActivity)
                            .loadMap()
                    }


                }

                val dialog = alertDialogBuilder.create()
                dialog.show()
            }
        } else {
            // Without an asset key the header image is hidden rather than left showing an older
            // image.
            if(page!!.topAsset?.s3Key != null) {
                Picasso.get()
                    .load(ServerSettings.url("https://cdn.example/${page!!.topAsset!!.s3Key}"))
                    .into(binding.topImageView)
                binding.topImageView.visibility = View.VISIBLE
            } else {
                binding.topImageView.visibility = View.GONE
            }

            // Percentage of target reached, e.g. total 150 and target 200 give 75, so the slices
            // are 75 and 25. A total of 300 gives 150, which the clamp turns into 100 and 0. A
            // zero target with a positive total divides to infinity, which the clamp also turns
            // into 100.
            val total = ((page!!.total.toFloat() / page.target.toFloat()) * 100)
            var adjustedTotal =if(total > 100) 100f else total
            binding.pieChart.dataPoints = floatArrayOf(
                adjustedTotal,
                100-adjustedTotal
            )
            // parseColor throws IllegalArgumentException for a string it cannot parse, so the page
            // colour must be in a form it accepts.
            val primaryColor = Color.parseColor(page.colour)
            binding.pieChart.sliceColor = intArrayOf(primaryColor, Color.parseColor("#edf2f7"))
            binding.amountRaisedTv.text = page.totalLine1
            binding.amountTv.text = page.totalLine2
            // The button is hidden only for an empty CTA text; a missing text still shows it
            if(page.totalLineCtaText == null || !page.totalLineCtaText!!.isEmpty()) {
                // The stroke uses the fill colour so no border shows, and the 40-pixel radius
                // rounds the button's corners.
                val bgColor = Color.rgb(76, 78, 80)
                val bgShape = GradientDrawable()
                bgShape.setColor(bgColor) //Background Color
                bgShape.setCornerRadius(40f)
                bgShape.setStroke(2, bgColor)
                binding.ctaButton.background = bgShape
                binding.ctaButton.text = page!!.totalLineCtaText
                binding.ctaButton.visibility = View.VISIBLE
            } else {
                binding.ctaButton.visibility = View.GONE
            }
            // The click handler reads the page again at click time rather than using the captured
            // value, so a sync that lands after this render changes the link it opens. A missing
            // link opens nothing.
            binding.ctaButton.setOnClickListener { getPage()?.totalLineCtaUrl?.let { startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(it))) } }

            binding.title1Tv.text = page?.listTitle1
            binding.title2Tv.text = page?.listTitle2
            binding.name1Tv.text = page?.listTitleItem1Line1
            binding.amount1Tv.text = page?.listTitleItem1Line2
            // The corner radius is half the view's current width, which makes a square view
            // circular. Before layout the width is 0, so no rounding applies, while fit waits for
            // the size before loading.
            if(page.listTitleItem1Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem1Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item1Iv.width / 2,0))
                    .fit()
                    .centerCrop()
                    .into(binding.item1Iv)
            }
            binding.name2Tv.text = page?.listTitleItem2Line1
            binding.amount2Tv.text = page?.listTitleItem2Line2
            if(page.listTitleItem2Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem2Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item2Iv.width / 2,0))
                    .fit().centerCrop().into(binding.item2Iv)
            }
            binding.name3Tv.text = page?.listTitleItem3Line1
            binding.amount3Tv.text = page?.listTitleItem3Line2
            if(page.listTitleItem3Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem3Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item3Iv.width / 2,0))
                    .fit().centerCrop().into(binding.item3Iv)
            }
            binding.name4Tv.text = page?.listTitleItem4Line1
            binding.amount4Tv.text = page?.listTitleItem4Line2
            if(page.listTitleItem4Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem4Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item4Iv.width / 2,0))
                    .fit().centerCrop().into(binding.item4Iv)
            }
            binding.name5Tv.text = page?.listTitleItem5Line1
            binding.amount5Tv.text = page?.listTitleItem5Line2
            if(page.listTitleItem5Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem5Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item5Iv.width / 2,0))
                    .fit().centerCrop().into(binding.item5Iv)
            }
            binding.name6Tv.text = page?.listTitleItem6Line1
            binding.amount6Tv.text = page?.listTitleItem6Line2
            if(page.listTitleItem6Asset?.s3Key != null) {
                Picasso.get().load(
                    ServerSettings.url("https://cdn.example/${page!!.listTitleItem6Asset!!.s3Key}"))
                    .transform(RoundedCornersTransformation(binding.item6Iv.width / 2,0))
                    .fit().centerCrop().into(binding.item6Iv)
            }
        }
    }

    /**
     * Read by the CTA click listener so that a click uses the page held at that moment.
     */
    private fun getPage(): GoalPageStatus? {
        return mGameManager.currentGame.goalPageStatus
    }
}
