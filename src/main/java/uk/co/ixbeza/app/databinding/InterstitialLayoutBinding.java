/*
 * Inflates or wraps the interstitial_layout layout, a NestedScrollView holding a close button, a
 * title, a description, an image and a learn-more text view. bind looks up those five children by
 * id in field order and throws on the first one that is absent. interstitialSheet is the scroll
 * view root itself, so getRoot and interstitialSheet return the same object.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class InterstitialLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton closeInterstitialButton;

  @NonNull
  public final TextView interstitialDescription;

  @NonNull
  public final ImageView interstitialIv;

  /**
   * Holds the same instance as rootView, so changes through either reference affect one view.
   */
  @NonNull
  public final NestedScrollView interstitialSheet;

  @NonNull
  public final TextView interstitialTitle;

  @NonNull
  public final TextView learnMoreButton;

  private InterstitialLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton closeInterstitialButton,
      @NonNull TextView interstitialDescription, @NonNull ImageView interstitialIv,
      @NonNull NestedScrollView interstitialSheet, @NonNull TextView interstitialTitle,
      @NonNull TextView learnMoreButton) {
    this.rootView = rootView;
    this.closeInterstitialButton = closeInterstitialButton;
    this.interstitialDescription = interstitialDescription;
    this.interstitialIv = interstitialIv;
    this.interstitialSheet = interstitialSheet;
    this.interstitialTitle = interstitialTitle;
    this.learnMoreButton = learnMoreButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InterstitialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InterstitialLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.interstitial_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterstitialLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that on a break it names the view that was not found.
    // The title and learn-more lookups run after the sheet cast, so a missing title is reported
    // only once the root cast has succeeded.
    missingId: {
      id = R.id.closeInterstitialButton;
      ImageButton closeInterstitialButton = ViewBindings.findChildViewById(rootView, id);
      if (closeInterstitialButton == null) {
        break missingId;
      }

      id = R.id.interstitialDescription;
      TextView interstitialDescription = ViewBindings.findChildViewById(rootView, id);
      if (interstitialDescription == null) {
        break missingId;
      }

      id = R.id.interstitialIv;
      ImageView interstitialIv = ViewBindings.findChildViewById(rootView, id);
      if (interstitialIv == null) {
        break missingId;
      }

      // The sheet is the root itself and has no id lookup. A root of another type throws
      // ClassCastException here, before the remaining lookups run.
      NestedScrollView interstitialSheet = (NestedScrollView) rootView;

      id = R.id.interstitialTitle;
      TextView interstitialTitle = ViewBindings.findChildViewById(rootView, id);
      if (interstitialTitle == null) {
        break missingId;
      }

      id = R.id.learnMoreButton;
      TextView learnMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreButton == null) {
        break missingId;
      }

      return new InterstitialLayoutBinding((NestedScrollView) rootView, closeInterstitialButton,
          interstitialDescription, interstitialIv, interstitialSheet, interstitialTitle,
          learnMoreButton);
    }
    // For example, with every view present except learnMoreButton, id holds R.id.learnMoreButton
    // here and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
