/*
 * Inflates the fragment_upload layout and keeps typed references to twelve of its views under a
 * RelativeLayout root: buttons, an image view, text views, containers and a ScrollView. Both
 * inflate overloads pass the inflated root to bind. bind resolves each required ID in alphabetical
 * order of field name and builds an instance only if every view exists, so all public fields are
 * non-null. Otherwise it throws with the first missing ID's resource name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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

/** The root type of the fragment_upload views. */
public final class FragmentUploadBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot and taken by casting bind's argument.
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
  public final ImageView previewImage;

  @NonNull
  public final TextView previewTapToPlay;

  @NonNull
  public final TextView selectedFileText;

  /**
   * Declared as a plain View, so the lookup accepts any view type carrying that ID.
   */
  @NonNull
  public final View splitterHairline;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final Button uploadButton;

  @NonNull
  public final ScrollView uploadScrollview;

  @NonNull
  public final ImageButton videoPreviewButton;

  @NonNull
  public final LinearLayout videoPreviewContainer;

  /**
   * Private, so bind, which rejects any missing view, is the only way to create an instance.
   */
  private FragmentUploadBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull ImageView previewImage,
      @NonNull TextView previewTapToPlay, @NonNull TextView selectedFileText,
      @NonNull View splitterHairline, @NonNull LinearLayout textContainer,
      @NonNull Button uploadButton, @NonNull ScrollView uploadScrollview,
      @NonNull ImageButton videoPreviewButton, @NonNull LinearLayout videoPreviewContainer) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.previewImage = previewImage;
    this.previewTapToPlay = previewTapToPlay;
    this.selectedFileText = selectedFileText;
    this.splitterHairline = splitterHairline;
    this.textContainer = textContainer;
    this.uploadButton = uploadButton;
    this.uploadScrollview = uploadScrollview;
    this.videoPreviewButton = videoPreviewButton;
    this.videoPreviewContainer = videoPreviewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's layout_ attributes are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached because an attaching inflate returns the parent instead of the layout
    // root that bind casts. The parent still shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_upload, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and a null parent there throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so after a break id names the first view not found. For
    // example, if btnCancel is present but btnContinue is absent, the block exits at btnContinue
    // and later views are never looked up.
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

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.previewTapToPlay;
      TextView previewTapToPlay = ViewBindings.findChildViewById(rootView, id);
      if (previewTapToPlay == null) {
        break missingId;
      }

      id = R.id.selectedFileText;
      TextView selectedFileText = ViewBindings.findChildViewById(rootView, id);
      if (selectedFileText == null) {
        break missingId;
      }

      // This ID and text_container are snake_case while their fields are camelCase, so the layout
      // must keep these exact ID spellings.
      id = R.id.splitter_hairline;
      View splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.uploadButton;
      Button uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.uploadScrollview;
      ScrollView uploadScrollview = ViewBindings.findChildViewById(rootView, id);
      if (uploadScrollview == null) {
        break missingId;
      }

      id = R.id.videoPreviewButton;
      ImageButton videoPreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPreviewButton == null) {
        break missingId;
      }

      id = R.id.videoPreviewContainer;
      LinearLayout videoPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoPreviewContainer == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a RelativeLayout.
      return new FragmentUploadBinding((RelativeLayout) rootView, btnCancel, btnContinue, controls,
          previewImage, previewTapToPlay, selectedFileText, splitterHairline, textContainer,
          uploadButton, uploadScrollview, videoPreviewButton, videoPreviewContainer);
    }
    // Converts the integer ID left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
