/*
 * Feeds a grid of collectables into an AdapterView and styles each cell's image by whether the
 * item is unlocked, selected or required, and by which of two layouts it appears in. Position
 * lookups go through getItem, which returns either a Collectable or the string "empty" for a slot
 * with nothing in it, and both isEnabled and getView branch on that result. getView picks a cell
 * size, background shape, border and opacity from the constructor flags. It then loads the chosen
 * asset key through Picasso if one was found. The theme's primary colour, read from GameManager on
 * each bind, sets the cell background and whether the accent is black or white.
 */
package uk.co.ixbeza.app.ui.collectables

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.squareup.picasso.Picasso

import kotlin.math.ceil

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.ServerSettings

/**
 * The constructor flags fix the adapter's mode. featuredView switches between the full grid and a
 * compact featured strip. requiredCollectables makes collectables the required set and
 * selectedCollectables the items filling it. lockSelection disables and fades cells that can't be
 * chosen, and canSelectLocked decides whether locked items can be interacted with.
 */
class GridAdapter(
    private val context: Context,
    private val collectables: ArrayList<Collectable>,
    private val selectedCollectables: ArrayList<Collectable>?,
    private val featuredView: Boolean,
    val requiredCollectables: Boolean,
    private val lockSelection: Boolean,
    private val canSelectLocked: Boolean
) : BaseAdapter() {

    /**
     * Derived once in init from the list size at construction and not recomputed if the list
     * changes later.
     */
    private var numberOfCollectableRows: Int? = null

    init {
        var maxCollectablesPerRow = collectablesPerRow()
        val len = collectables.size.toDouble()
        // Dividing as doubles before ceil keeps a partial last row: 5 items at 3 per row give
        // 1.67, rounded up to 2 rows; 6 items at 2 per row give 3 rows; an empty list gives 0.
        numberOfCollectableRows = ceil((len / maxCollectablesPerRow)).toInt()
    }

    /**
     * The grid and required featured mode have one cell per collectable, so with 3 required and 1
     * selected the featured strip still shows 3 slots. Non-required featured mode always shows a
     * single cell, even when collectables is empty.
     */
    override fun getCount() : Int {
        if (!featuredView) {
            return collectables.size
        } else if (requiredCollectables) {
            return this.collectables.size
        } else {
            return 1
        }
    }

    /**
     * Returns a Collectable or the sentinel string "empty" and never null, so callers must test
     * the result with `is Collectable`.
     */
    override fun getItem(position: Int): Any {
        if (!featuredView) {
            return this.collectables[position]
        } else if (requiredCollectables) {
            // In required featured mode, cell i shows the i-th selected item, and positions past
            // the end of selectedCollectables become "empty" slots: 3 required and 1 selected give
            // item, "empty", "empty".
            if ((selectedCollectables != null) && (position < selectedCollectables.size)) {
                return selectedCollectables[position]
            }
        } else {
            // The single featured cell shows an item only when exactly one collectable was passed;
            // zero or several give "empty".
            if (collectables.size == 1) {
                return collectables[0]
            }
        }
        return "empty"
    }
    /**
     * Every position reports id 0, so ids cannot tell cells apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * The checks run in order. A selected item is always enabled so it can be viewed. Next, a
     * locked item is disabled unless canSelectLocked is set. Everything else, including "empty"
     * slots, follows lockSelection. With lockSelection true, a locked item that is selected
     * returns true, while an unselected unlocked one returns false.
     */
    override fun isEnabled(position: Int): Boolean {
        if (getItem(position) is Collectable) {
            // check if this item is in the selected collection
            if (selectedCollectables != null) {
                for (collectable in selectedCollectables) {
                    if (collectable.serverId == (getItem(position) as Collectable).serverId) {
                        // user can look at whatever they have selected
                        return true
                    }
                }
            }
        }
        // used for not allowing user to add locked items
        if (!canSelectLocked && getItem(position) is Collectable && !(getItem(position) as Collectable).unlocked) {
            // if not able to select locked, and item is locked. user cant interact
            return false
        }
        return !lockSelection
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var itemView: View? = convertView
        // Reuses the recycled view when one is given, so everything set below must be set on every
        // bind.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.collectable_grid_item, null)
        }

        val imageView = itemView!!.findViewById<ImageView>(R.id.imgView1)
        var currentItem = getItem(position)

        var assetKey = ""
        // Recycled views keep their old state, so the background and alpha are reset before the
        // branches below change them. Without the alpha reset, a cell once faded to 0.5 would stay
        // faded after reuse.
        itemView.setBackgroundColor(Color.parseColor(GameManager.getInstance(this.context).currentTheme.getPrimaryColour()))
        imageView.alpha = 1.0f

        // The featured cell side in dp is size / numInRow with integer division: zero or one
        // collectable gives 150, 3 give 180 / 3 = 60, and 7 give 180 / 7 = 25. The grid branches
        // set only corner radii and leave the image size alone.
        var size =
            if (this.collectables.size == 0 || this.collectables.size == 1) 150 else 180
        val numInRow = if (this.collectables.size != 0 && this.collectables.size != 1) this.collectables.size else 1

        // True when the item is "already in the relevant list". In required mode it means the
        // selected item is among the required ones. Otherwise it means this item is already
        // selected.
        var alreadyInList = false
        // check if the current item is already in the relevant array
        if (requiredCollectables) {
            if (currentItem is Collectable) {
                for (collectable in collectables) {
                    if (collectable.serverId == (currentItem as Collectable).serverId) {
                        alreadyInList = true
                        break
                    }
                }
            }
        } else {
            // Items are matched by serverId rather than by instance, so another object with the
            // same serverId still counts as selected.
            if ((currentItem is Collectable) && selectedCollectables != null) {
                for (collectable in selectedCollectables) {
                    if (collectable.serverId == (currentItem as Collectable).serverId) {
                        alreadyInList = true
                        break
                    }
                }
            }
        }

        // Reads as (Collectable and required and alreadyInList) or (Collectable and not required),
        // because && binds tighter than ||. In required mode every Collectable from getItem comes
        // from selectedCollectables and is matched against collectables, so alreadyInList marks selected
        // items that are also required.
        if (currentItem is Collectable && requiredCollectables && alreadyInList || currentItem is Collectable && !requiredCollectables) {
            // Unlocked items show their unlocked asset or fall back to the blob drawable. The fill
            // uses the accent colour, while the locked path below uses light grey.
            if ((currentItem as Collectable).unlocked) {
                val unlockedAsset = (currentItem as Collectable).unlockedAsset
                if (unlockedAsset != null) {
                    assetKey = unlockedAsset.s3Key
                }else {
                    imageView.setImageResource(R.drawable.collectable_blob)
                }
                if (featuredView) {
                    // When every required slot is filled (selected count equals collectables
                    // count, with null selectedCollectables counting as 0), each featured cell
                    // gets the 5dp highlight border. A corner radius equal to the cell side turns
                    // the square background into a circle.
                    if (requiredCollectables && (if (selectedCollectables != null) selectedCollectables.size else 0) == collectables.size) {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width =
                            CommonUtils.dpToPx(context, size / numInRow)
                        layoutParams.height =
                            CommonUtils.dpToPx(context, size / numInRow)
                        imageView.layoutParams = layoutParams

                        val roundRadius =
                            CommonUtils.dpToPx(context, size / numInRow)
                        val borderWidth = CommonUtils.dpToPx(context, 5)
                        val shape = GradientDrawable()
                        shape.setColor(accentColour())
                        shape.cornerRadius = roundRadius.toFloat()
                        shape.setStroke(borderWidth, highlightColor())
                        imageView.background = shape

                    }else {
                        // The required set is still incomplete, or the mode is non-required, so
                        // the cell gets the same circular sizing without a border.
                        val layoutParams = imageView.layoutParams
                        layoutParams.width =
                            CommonUtils.dpToPx(context, size / numInRow)
                        layoutParams.height =
                            CommonUtils.dpToPx(context, size / numInRow)
                        imageView.layoutParams = layoutParams

                        val roundRadius =
                            CommonUtils.dpToPx(context, size / numInRow)
                        val shape = GradientDrawable()
                        shape.setColor(accentColour())
                        shape.cornerRadius = roundRadius.toFloat()
                        imageView.background = shape
                    }
                } else if (alreadyInList) {

                    // In the grid, selected items get a tile with 10dp corners and a highlight
                    // border.
                    val roundRadius = CommonUtils.dpToPx(context, 10)
                    val borderWidth = CommonUtils.dpToPx(context, 5)
                    val shape = GradientDrawable()
                    shape.setColor(accentColour())
                    shape.cornerRadius = roundRadius.toFloat()
                    shape.setStroke(borderWidth, highlightColor())
                    imageView.background = shape
                } else {
                    // Unselected unlocked items in the grid get a plain tile, faded to half
                    // opacity when lockSelection prevents choosing them.
                    val roundRadius = CommonUtils.dpToPx(context, 10)
                    val shape = GradientDrawable()
                    shape.setColor(accentColour())
                    shape.cornerRadius = roundRadius.toFloat()
                    imageView.background = shape
                    // item grided out - not owned
                    if (lockSelection) {
                        imageView.alpha = 0.5f
                    }
                }
            } else {
                // Locked items mirror the unlocked layouts above but use the locked asset and a
                // light grey fill instead of the accent colour.
                val lockedAsset = (currentItem as Collectable).lockedAsset
                if (lockedAsset != null) {
                    assetKey = lockedAsset.s3Key
                }
                else {
                    imageView.setImageResource(R.drawable.collectable_blob)
                }
                if (featuredView) {
                    if (requiredCollectables && (if (selectedCollectables != null) selectedCollectables.size else 0) == collectables.size) {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width =
                            CommonUtils.dpToPx(context, size / numInRow)
                        layoutParams.height =
                            CommonUtils.dpToPx(context, size / numInRow)
                        imageView.layoutParams = layoutParams


                        val roundRadius =
                            CommonUtils.dpToPx(context, size / numInRow)
                        val shape = GradientDrawable()
                        val borderWidth = CommonUtils.dpToPx(context, 5)
                        shape.setColor(context.resources.getColor(R.color.light_grey_background))
                        shape.cornerRadius = roundRadius.toFloat()
                        shape.setStroke(borderWidth, highlightColor())
                        imageView.background = shape
                    }else {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width =
                            CommonUtils.dpToPx(context, size / numInRow)
                        layoutParams.height =
                            CommonUtils.dpToPx(context, size / numInRow)
                        imageView.layoutParams = layoutParams


                        val roundRadius =
                            CommonUtils.dpToPx(context, size / numInRow)
                        val shape = GradientDrawable()
                        shape.setColor(context.resources.getColor(R.color.light_grey_background))
                        shape.cornerRadius = roundRadius.toFloat()
                        imageView.background = shape
                    }
                } else if (alreadyInList) {
                    val roundRadius = CommonUtils.dpToPx(context, 10)
                    val borderWidth = CommonUtils.dpToPx(context, 5)
                    val shape = GradientDrawable()
                    shape.setColor(context.resources.getColor(R.color.light_grey_background))
                    shape.cornerRadius = roundRadius.toFloat()
                    shape.setStroke(borderWidth, highlightColor())
                    imageView.background = shape
                } else {
                    val roundRadius = CommonUtils.dpToPx(context, 10)
                    val shape = GradientDrawable()
                    shape.setColor(context.resources.getColor(R.color.light_grey_background))
                    shape.cornerRadius = roundRadius.toFloat()
                    imageView.background = shape
                    // item grided out
                    if (lockSelection) {
                        imageView.alpha = 0.5f
                    }
                }
            }
        } else {
            // Reached for "empty" slots and for a selected Collectable that isn't among the
            // required ones. The blob drawable is set first and is replaced only if an asset key
            // is found below.
            imageView.setImageResource(R.drawable.collectable_blob)
            if (featuredView) {
                // Borders the first empty slot. With 3 required and 1 selected, position 1 equals
                // the selected count and gets the bordered circle, while position 2 does not. Once
                // the set is complete, every slot is bordered.
                if (
                    (this.requiredCollectables && (if (this.selectedCollectables != null) this.selectedCollectables.size else 0) == position) || (this.requiredCollectables && (if (this.selectedCollectables != null) this.selectedCollectables.size else 0) == collectables.size)
                ) {
                    // A selected item outside the required set still shows its unlocked or locked
                    // asset here.
                    if (currentItem is Collectable && (if (selectedCollectables != null) selectedCollectables.size else 0) > 0) {
                        if ((currentItem as Collectable).unlocked) {
                            val unlockedAsset = ((currentItem as Collectable).unlockedAsset)
                            if (unlockedAsset != null) {

                                assetKey = unlockedAsset.s3Key
                            }
                        } else {
                            val lockedAsset = (currentItem as Collectable).lockedAsset
                            if (lockedAsset != null) {
                                assetKey = lockedAsset.s3Key
                            }
                        }
                    }
                    val layoutParams = imageView.layoutParams
                    layoutParams.width =
                        CommonUtils.dpToPx(context, size / numInRow)
                    layoutParams.height =
                        CommonUtils.dpToPx(context, size / numInRow)
                    imageView.layoutParams = layoutParams


                    val roundRadius =
                        CommonUtils.dpToPx(context, size / numInRow)
                    val borderWidth = CommonUtils.dpToPx(context, 5)
                    val shape = GradientDrawable()
                    shape.setColor(accentColour())
                    shape.cornerRadius = roundRadius.toFloat()
                    shape.setStroke(borderWidth, highlightColor())
                    imageView.background = shape
                }
                else if (currentItem is Collectable && (if (selectedCollectables != null) selectedCollectables.size else 0) > 0) {
                    // A selected item that lies outside an incomplete required set shows its asset
                    // in an unbordered circle.
                    if ((currentItem as Collectable).unlocked) {
                        val unlockedAsset = ((currentItem as Collectable).unlockedAsset)
                        if (unlockedAsset != null) {

                            assetKey = unlockedAsset.s3Key
                        }
                    } else {
                        val lockedAsset = (currentItem as Collectable).lockedAsset
                        if (lockedAsset != null) {
                            assetKey = lockedAsset.s3Key
                        }
                    }
                    val layoutParams = imageView.layoutParams
                    layoutParams.width =
                        CommonUtils.dpToPx(context, size / numInRow)
                    layoutParams.height =
                        CommonUtils.dpToPx(context, size / numInRow)
                    imageView.layoutParams = layoutParams

                    // A fixed 150dp radius is at least half of any featured cell side, since the
                    // largest side is 150dp, so the background is fully rounded whatever the item
                    // count.
                    val roundRadius =
                        CommonUtils.dpToPx(context, 150)
                    val shape = GradientDrawable()
                    shape.setColor(accentColour())
                    shape.cornerRadius = roundRadius.toFloat()
                    imageView.background = shape
                }
                else
                {
                    // The remaining featured cells, such as later empty slots or the single empty
                    // cell in non-required mode, show only the blob in an unbordered circle.
                    val layoutParams = imageView.layoutParams
                    layoutParams.width =
                        CommonUtils.dpToPx(context, size / numInRow)
                    layoutParams.height =
                        CommonUtils.dpToPx(context, size / numInRow)
                    imageView.layoutParams = layoutParams

                    val roundRadius = CommonUtils.dpToPx(context, 150)

                    val shape = GradientDrawable()
                    shape.setColor(accentColour())
                    shape.cornerRadius = roundRadius.toFloat()
                    imageView.background = shape

                }
            } else {
                // In the grid, this cell gets a 20dp tile whose 5dp stroke uses the accent colour,
                // so the border blends into the fill. It fades with lockSelection like other cells
                // that can't be chosen.
                val roundRadius = CommonUtils.dpToPx(context, 20)
                val borderWidth = CommonUtils.dpToPx(context, 5)
                val shape = GradientDrawable()
                shape.setColor(accentColour())
                shape.cornerRadius = roundRadius.toFloat()
                shape.setStroke(borderWidth, accentColour())
                imageView.background = shape
                // item grided out - not owned
                if (lockSelection) {
                    imageView.alpha = 0.5f
                }
            }
        }
        // Only a non-empty key triggers a load. The key is appended to a fixed base and passed
        // through ServerSettings.url, and fit with centerCrop scales the image to the sized
        // ImageView, replacing any blob drawable set above.
        if (assetKey.length > 0) {
            Picasso.get()
                .load(ServerSettings.url("https://assets.example/" + assetKey))
                .fit()
                .centerCrop()
                .into(imageView)
        }
        // itemView is non-null here because it is either convertView or the view freshly inflated
        // above.
        return itemView
    }

    /**
     * Two per row only for an even count under 8, that is 0, 2, 4 or 6. Odd counts and any count
     * from 8 up use 3.
     */
    private fun collectablesPerRow(): Int {
        return if (collectables.size < 8 && collectables.size % 2 == 0) {
            2
        } else {
            3
        }
    }
    /**
     * Picks a contrasting accent: white when the theme's primary colour is dark, black otherwise.
     * The theme is read on each call, so a theme change shows on the next bind.
     */
    private fun accentColour(): Int{
        val isDark = CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(this.context).currentTheme.getPrimaryColour()))
        var accentColour: Int? = context.resources?.getColor(R.color.black)
        if (isDark) {
            accentColour = context.resources?.getColor(R.color.white)
        }
        return accentColour!!
    }
    /**
     * A fixed highlight colour for selection borders that does not follow the theme.
     */
    private fun highlightColor(): Int{
        return Color.parseColor("#14B793")
    }
}
