/*
 * Gives typed access to the views of the fragment_ar_presentation layout, so callers need no id
 * lookups of their own. An instance comes from inflate, which inflates the layout and hands its
 * root to bind, or from bind called directly on a view that is already inflated. bind searches the
 * root for each required child by id and uses the RelativeLayout root itself for both rootView and
 * rlBackground. If any child is missing, bind throws a NullPointerException naming the first id it
 * could not find. Every reference is final and is set once in the private constructor.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentArPresentationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ScrollView arPresScrollview;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flMediaContainer;

  @NonNull
  public final ImageView launchScanner;

  /**
   * This field is not looked up by id: bind casts the root view into it, so it is the same
   * RelativeLayout that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtIRUnlockMessage;

  @NonNull
  public final TextView txtTaskGroupText;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null before calling it.
   */
  private FragmentArPresentationBinding(@NonNull RelativeLayout rootView,
      @NonNull ScrollView arPresScrollview, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull FrameLayout flMediaContainer, @NonNull ImageView launchScanner,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtIRUnlockMessage, @NonNull TextView txtTaskGroupText) {
    this.rootView = rootView;
    this.arPresScrollview = arPresScrollview;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.launchScanner = launchScanner;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtIRUnlockMessage = txtIRUnlockMessage;
    this.txtTaskGroupText = txtTaskGroupText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    // Because no parent is given, the root view's own layout parameters are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false, so here the parent only supplies
    // layout parameters; the view is attached by hand below, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ar_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArPresentationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so a break leaves the id of the first
    // missing view for the message below; for example, if btnCancel is absent, the block exits at
    // its check and the ScrollView already found is discarded.
    missingId: {
      id = R.id.arPresScrollview;
      ScrollView arPresScrollview = ViewBindings.findChildViewById(rootView, id);
      if (arPresScrollview == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.flMediaContainer;
      FrameLayout flMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMediaContainer == null) {
        break missingId;
      }

      id = R.id.launch_scanner;
      ImageView launchScanner = ViewBindings.findChildViewById(rootView, id);
      if (launchScanner == null) {
        break missingId;
      }

      // This cast throws ClassCastException when rootView is not a RelativeLayout, even after the
      // first six lookups have succeeded.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtIRUnlockMessage;
      TextView txtIRUnlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtIRUnlockMessage == null) {
        break missingId;
      }

      id = R.id.txtTaskGroupText;
      TextView txtTaskGroupText = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskGroupText == null) {
        break missingId;
      }

      // The code reaches this return only when all nine lookups found their view.
      return new FragmentArPresentationBinding((RelativeLayout) rootView, arPresScrollview,
          btnCancel, btnContinue, controls, flMediaContainer, launchScanner, rlBackground,
          splitterHairline, txtIRUnlockMessage, txtTaskGroupText);
    }
    // The code gets here only through a break, so id holds the failing view's id, and
    // getResourceName turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
