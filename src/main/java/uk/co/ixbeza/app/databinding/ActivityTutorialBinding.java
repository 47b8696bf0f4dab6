/*
 * Wraps the activity_tutorial layout, whose RelativeLayout root is also exposed as
 * tutorialBackground. It also exposes five required children: a done button, a TabLayout, a
 * ViewPager, a Toolbar and a toolbar TextView. The inflate overloads produce the root detached,
 * attach it if asked, and pass it to bind. bind checks each child id in a fixed order, and the
 * first one absent aborts with a NullPointerException naming it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.ixbeza.app.R;

public final class ActivityTutorialBinding implements ViewBinding {
  /**
   * Same object as tutorialBackground.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TabLayout pagerIndicator;

  @NonNull
  public final RelativeLayout tutorialBackground;

  @NonNull
  public final ViewPager tutorialPager;

  @NonNull
  public final Toolbar tutorialToolbar;

  @NonNull
  public final TextView tutorialToolbarTv;

  private ActivityTutorialBinding(@NonNull RelativeLayout rootView, @NonNull Button doneButton,
      @NonNull TabLayout pagerIndicator, @NonNull RelativeLayout tutorialBackground,
      @NonNull ViewPager tutorialPager, @NonNull Toolbar tutorialToolbar,
      @NonNull TextView tutorialToolbarTv) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.pagerIndicator = pagerIndicator;
    this.tutorialBackground = tutorialBackground;
    this.tutorialPager = tutorialPager;
    this.tutorialToolbar = tutorialToolbar;
    this.tutorialToolbarTv = tutorialToolbarTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflated root, not parent, comes back; parent only lends layout params.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    // A true flag with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break from this block leads to the exception below; every path that finds all views
    // returns from inside it.
    missingId: {
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      TabLayout pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      // Cast from the root rather than looked up. It comes after two successful lookups, so a root
      // of the wrong type fails with ClassCastException there.
      RelativeLayout tutorialBackground = (RelativeLayout) rootView;

      id = R.id.tutorialPager;
      ViewPager tutorialPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPager == null) {
        break missingId;
      }

      // The resource id is tutorial_toolbar, while the field is tutorialToolbar; renaming the id
      // in the layout requires changing this reference.
      id = R.id.tutorial_toolbar;
      Toolbar tutorialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tutorialToolbar == null) {
        break missingId;
      }

      id = R.id.tutorialToolbarTv;
      TextView tutorialToolbarTv = ViewBindings.findChildViewById(rootView, id);
      if (tutorialToolbarTv == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, with the root passed both as rootView
      // and as tutorialBackground.
      return new ActivityTutorialBinding((RelativeLayout) rootView, doneButton, pagerIndicator,
          tutorialBackground, tutorialPager, tutorialToolbar, tutorialToolbarTv);
    }
    // id holds the lookup that failed, and getResourceName expands it to the package:type/entry
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
