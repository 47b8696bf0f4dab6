/*
 * Holds typed references to the views of the fragment_presentation layout. The inflate overloads
 * build the view tree from that layout and give its root to bind. bind finds ten required children
 * by id in a fixed order and passes them, with the root cast to RelativeLayout, to the private
 * constructor. A missing child stops binding with a NullPointerException naming the first absent
 * id.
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

public final class FragmentPresentationBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout, and exposed only through getRoot.
   */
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

  @NonNull
  public final LinearLayout presScrollContent;

  @NonNull
  public final ImageView presScrollDownHint;

  @NonNull
  public final ScrollView presScrollview;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView txtPresentationText;

  /**
   * Only bind reaches this, after all ten lookups succeeded, so every field is set and non-null.
   */
  private FragmentPresentationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull FrameLayout flMediaContainer, @NonNull LinearLayout presScrollContent,
      @NonNull ImageView presScrollDownHint, @NonNull ScrollView presScrollview,
      @NonNull LinearLayout splitterHairline, @NonNull LinearLayout textContainer,
      @NonNull TextView txtPresentationText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.presScrollContent = presScrollContent;
    this.presScrollDownHint = presScrollDownHint;
    this.presScrollview = presScrollview;
    this.splitterHairline = splitterHairline;
    this.textContainer = textContainer;
    this.txtPresentationText = txtPresentationText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching, which leaves the root unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned root is the layout's own top view; when
    // attachToParent is true the addView below attaches it, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_presentation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPresentationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Each step sets id before searching, so whichever lookup first returns null leaves its id
    // behind; e.g. if btnContinue is absent, binding stops there and controls and later views are
    // never searched.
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

      id = R.id.presScrollContent;
      LinearLayout presScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (presScrollContent == null) {
        break missingId;
      }

      // The resource id is in snake case while the field is camel case, so the id must be matched
      // as written; splitter_hairline and text_container below follow the same pattern.
      id = R.id.pres_scroll_down_hint;
      ImageView presScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (presScrollDownHint == null) {
        break missingId;
      }

      id = R.id.presScrollview;
      ScrollView presScrollview = ViewBindings.findChildViewById(rootView, id);
      if (presScrollview == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.txtPresentationText;
      TextView txtPresentationText = ViewBindings.findChildViewById(rootView, id);
      if (txtPresentationText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose top view is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentPresentationBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, flMediaContainer, presScrollContent, presScrollDownHint, presScrollview,
          splitterHairline, textContainer, txtPresentationText);
    }
    // getResourceName gives the full package:type/entry name of the id that was not found, for use
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
