/*
 * Gives typed access to the app_bar_hamburger layout, rooted at a CoordinatorLayout. It holds an
 * AppBarLayout, a Toolbar, a logo image, a ConstraintLayout field named tabLayout, and two
 * TextViews, timer and gameStatus. inflate creates the tree and delegates to bind. bind resolves
 * the six views by id in a fixed order and returns a binding only when every one exists; otherwise
 * it throws, naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import uk.co.ixbeza.app.R;

public final class AppBarHamburgerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView gameStatus;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout tabLayout;

  @NonNull
  public final TextView timer;

  @NonNull
  public final Toolbar toolbar;

  private AppBarHamburgerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView gameStatus, @NonNull ImageView logo,
      @NonNull ConstraintLayout tabLayout, @NonNull TextView timer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.gameStatus = gameStatus;
    this.logo = logo;
    this.tabLayout = tabLayout;
    this.timer = timer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarHamburgerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarHamburgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout parameters here because attachToRoot is false. The
    // optional addView afterwards means a non-null parent is required whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.app_bar_hamburger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarHamburgerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order appBarLayout, gameStatus, logo, tabLayout, timer, toolbar, and
      // that order fixes which id is reported when several are absent. Reordering them changes the
      // error message, not the result on success.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.gameStatus;
      TextView gameStatus = ViewBindings.findChildViewById(rootView, id);
      if (gameStatus == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      ConstraintLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a CoordinatorLayout
      // fails here with ClassCastException even after all six lookups succeed.
      return new AppBarHamburgerBinding((CoordinatorLayout) rootView, appBarLayout, gameStatus,
          logo, tabLayout, timer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
