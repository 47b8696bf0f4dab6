/*
 * Gives typed access to the views of the fragment_photo_wall_selection layout. Either inflate
 * overload builds the view tree from that layout and passes its root to bind. bind looks up the
 * six required children by id in a fixed order and hands them, with the root, to the private
 * constructor. If any child is absent, bind throws a NullPointerException naming the first missing
 * id rather than returning a partly filled binding.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPhotoWallSelectionBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is the same view given to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  @NonNull
  public final ConstraintLayout responseContainer;

  @NonNull
  public final ImageView responseImage;

  @NonNull
  public final TextView subtitleTv;

  private FragmentPhotoWallSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull ConstraintLayout responseContainer, @NonNull ImageView responseImage,
      @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.responseContainer = responseContainer;
    this.responseImage = responseImage;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the new root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView below does the attaching, so bind
    // gets the same root either way; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_photo_wall_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // id is set before each search, so if headerTv is absent, id still holds R.id.headerTv when
    // the break lands after the block; only finding all six views reaches the return.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTv;
      TextView headerTv = ViewBindings.findChildViewById(rootView, id);
      if (headerTv == null) {
        break missingId;
      }

      id = R.id.responseContainer;
      ConstraintLayout responseContainer = ViewBindings.findChildViewById(rootView, id);
      if (responseContainer == null) {
        break missingId;
      }

      id = R.id.responseImage;
      ImageView responseImage = ViewBindings.findChildViewById(rootView, id);
      if (responseImage == null) {
        break missingId;
      }

      id = R.id.subtitleTv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a layout whose top view is not a ConstraintLayout
      // fails here with ClassCastException.
      return new FragmentPhotoWallSelectionBinding((ConstraintLayout) rootView, dismissButton,
          header, headerTv, responseContainer, responseImage, subtitleTv);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
