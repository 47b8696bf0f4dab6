/*
 * Gives typed access to the views of bottom_sheet_layout: the NestedScrollView root, a close image
 * button, primary and secondary buttons, title and description text views, and a TableLayout.
 * inflate builds the tree and hands it to bind, which takes the root itself as bottomSheet and
 * looks up the other six views by id. The binding is constructed only when all six are found;
 * otherwise bind throws a NullPointerException naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class BottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the same object as rootView, since bind takes it from the root rather than from a child
   * lookup.
   */
  @NonNull
  public final NestedScrollView bottomSheet;

  @NonNull
  public final ImageButton closeTaskCardButton;

  @NonNull
  public final Button locationActionButton;

  @NonNull
  public final TextView locationCardDescriptionTv;

  @NonNull
  public final TextView locationCardTitleTv;

  @NonNull
  public final TableLayout locationImagesTl;

  @NonNull
  public final Button locationSecondaryButton;

  private BottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView bottomSheet, @NonNull ImageButton closeTaskCardButton,
      @NonNull Button locationActionButton, @NonNull TextView locationCardDescriptionTv,
      @NonNull TextView locationCardTitleTv, @NonNull TableLayout locationImagesTl,
      @NonNull Button locationSecondaryButton) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.closeTaskCardButton = closeTaskCardButton;
    this.locationActionButton = locationActionButton;
    this.locationCardDescriptionTv = locationCardDescriptionTv;
    this.locationCardTitleTv = locationCardTitleTv;
    this.locationImagesTl = locationImagesTl;
    this.locationSecondaryButton = locationSecondaryButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the NestedScrollView itself, which
    // bind relies on when it casts the root. When attachToParent is true, the parent must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Taken before any id is assigned, because the root needs no lookup. A root of another type
      // fails here with ClassCastException rather than reaching the missing-view message.
      NestedScrollView bottomSheet = (NestedScrollView) rootView;

      // From here each id is set just before its lookup. For example, if locationActionButton and
      // locationImagesTl were both absent, the break would leave id at locationActionButton and
      // the message would name that one.
      id = R.id.closeTaskCardButton;
      ImageButton closeTaskCardButton = ViewBindings.findChildViewById(rootView, id);
      if (closeTaskCardButton == null) {
        break missingId;
      }

      id = R.id.locationActionButton;
      Button locationActionButton = ViewBindings.findChildViewById(rootView, id);
      if (locationActionButton == null) {
        break missingId;
      }

      id = R.id.locationCardDescriptionTv;
      TextView locationCardDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (locationCardDescriptionTv == null) {
        break missingId;
      }

      id = R.id.locationCardTitleTv;
      TextView locationCardTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (locationCardTitleTv == null) {
        break missingId;
      }

      id = R.id.locationImagesTl;
      TableLayout locationImagesTl = ViewBindings.findChildViewById(rootView, id);
      if (locationImagesTl == null) {
        break missingId;
      }

      id = R.id.locationSecondaryButton;
      Button locationSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (locationSecondaryButton == null) {
        break missingId;
      }

      return new BottomSheetLayoutBinding((NestedScrollView) rootView, bottomSheet,
          closeTaskCardButton, locationActionButton, locationCardDescriptionTv, locationCardTitleTv,
          locationImagesTl, locationSecondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
