/*
 * Binds the share presentation layout, whose root is a RelativeLayout. inflate builds the tree
 * from R.layout.fragment_share_presentation, and bind collects two buttons, the controls
 * LinearLayout, a FrameLayout, a plain View and a TextView, then passes them to the private
 * constructor. bind either returns a binding with every field set or throws naming the first id it
 * could not find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * getRoot returns RelativeLayout, narrowing the View type of ViewBinding, so callers get
 * RelativeLayout methods without a cast.
 */
public final class FragmentSharePresentationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flMediaContainer;

  /**
   * Because this field is typed as View, any view class found under splitter_hairline is accepted.
   * The other fields fail with ClassCastException when the found view has another type.
   */
  @NonNull
  public final View splitterHairline;

  @NonNull
  public final TextView txtPresentationText;

  private FragmentSharePresentationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull FrameLayout flMediaContainer, @NonNull View splitterHairline,
      @NonNull TextView txtPresentationText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.splitterHairline = splitterHairline;
    this.txtPresentationText = txtPresentationText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSharePresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSharePresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching, if asked for, happens below and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSharePresentationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Six lookups run in order. If btnContinue and txtPresentationText are both missing, btnCancel
    // is found, the block exits at btnContinue, and only R.id.btnContinue is named in the message.
    missingId: {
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

      id = R.id.splitter_hairline;
      View splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtPresentationText;
      TextView txtPresentationText = ViewBindings.findChildViewById(rootView, id);
      if (txtPresentationText == null) {
        break missingId;
      }

      // The cast ties the binding to a RelativeLayout root. A layout whose root is any other class
      // throws ClassCastException here.
      return new FragmentSharePresentationBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, flMediaContainer, splitterHairline, txtPresentationText);
    }
    // The message carries the name, for example "uk.co.ixbeza.app:id/btnCancel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
