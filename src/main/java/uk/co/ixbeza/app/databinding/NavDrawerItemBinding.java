/*
 * Binds the nav_drawer_item layout, a RelativeLayout root holding ten required child views: icon,
 * title, three counters and an unlock group among them. The inflate overloads build the tree and
 * pass it to bind. bind resolves the children in a fixed order and builds the binding only when
 * none is missing. Callers then reach the views through the public final fields and the root
 * through getRoot.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class NavDrawerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Looked up under R.id.icon_parent; the field name is the camel-cased form, so search the layout
   * for the underscored id.
   */
  @NonNull
  public final RelativeLayout iconParent;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final TextView mainCounter;

  /**
   * Looked up under R.id.red_counter, not redCounter; the same naming shift as iconParent.
   */
  @NonNull
  public final TextView redCounter;

  @NonNull
  public final TextView title;

  /**
   * Distinct from mainCounter and redCounter; each counter has its own id and its own lookup.
   */
  @NonNull
  public final TextView txtCounter;

  @NonNull
  public final ImageView unlockButton;

  @NonNull
  public final TextView unlockMoreTextView;

  @NonNull
  public final RelativeLayout unlockMoreView;

  /**
   * Only bind calls this, so every field receives a view that was actually found.
   */
  private NavDrawerItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull RelativeLayout iconParent, @NonNull LinearLayout item, @NonNull TextView mainCounter,
      @NonNull TextView redCounter, @NonNull TextView title, @NonNull TextView txtCounter,
      @NonNull ImageView unlockButton, @NonNull TextView unlockMoreTextView,
      @NonNull RelativeLayout unlockMoreView) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconParent = iconParent;
    this.item = item;
    this.mainCounter = mainCounter;
    this.redCounter = redCounter;
    this.title = title;
    this.txtCounter = txtCounter;
    this.unlockButton = unlockButton;
    this.unlockMoreTextView = unlockMoreTextView;
    this.unlockMoreView = unlockMoreView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavDrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root's layout_ attributes are dropped until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavDrawerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams; passing false means the value returned is the
    // inflated root that bind expects.
    View root = inflater.inflate(R.layout.nav_drawer_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavDrawerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so a break leaves it naming the missing view; with
    // unlockMoreView absent, nine lookups pass and the error names unlockMoreView.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_parent;
      // The generic lookup casts at this assignment, so a view with this id of a
      // non-RelativeLayout class throws ClassCastException here.
      RelativeLayout iconParent = ViewBindings.findChildViewById(rootView, id);
      if (iconParent == null) {
        break missingId;
      }

      id = R.id.item;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.mainCounter;
      TextView mainCounter = ViewBindings.findChildViewById(rootView, id);
      if (mainCounter == null) {
        break missingId;
      }

      id = R.id.red_counter;
      TextView redCounter = ViewBindings.findChildViewById(rootView, id);
      if (redCounter == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtCounter;
      TextView txtCounter = ViewBindings.findChildViewById(rootView, id);
      if (txtCounter == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      ImageView unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.unlockMoreTextView;
      TextView unlockMoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockMoreTextView == null) {
        break missingId;
      }

      id = R.id.unlockMoreView;
      RelativeLayout unlockMoreView = ViewBindings.findChildViewById(rootView, id);
      if (unlockMoreView == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, checked only by this cast.
      return new NavDrawerItemBinding((RelativeLayout) rootView, icon, iconParent, item, mainCounter,
          redCounter, title, txtCounter, unlockButton, unlockMoreTextView, unlockMoreView);
    }
    // Turns the numeric id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
