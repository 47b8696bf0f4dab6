/*
 * Binds the nav_header_main layout, a FrameLayout root with eight named children: two images,
 * three text views, a LinearLayout header and two divider views. inflate builds the tree and bind
 * looks up each child by id. The private constructor runs only when all eight were found, so every
 * public field refers to a real view. A child that is missing stops bind at the first gap with a
 * NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView blurredImage;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView navPoints;

  /**
   * Typed as plain View, so whatever widget class the layout uses for this id is accepted without
   * a cast failure.
   */
  @NonNull
  public final View pointsDivider;

  @NonNull
  public final ImageView teamImage;

  @NonNull
  public final TextView teamName;

  /**
   * Also a plain View, so only its presence is checked, never its class.
   */
  @NonNull
  public final View tribeDivider;

  @NonNull
  public final TextView tribeName;

  /**
   * Reachable only from bind, so construction never sees a null argument.
   */
  private NavHeaderMainBinding(@NonNull FrameLayout rootView, @NonNull ImageView blurredImage,
      @NonNull LinearLayout header, @NonNull TextView navPoints, @NonNull View pointsDivider,
      @NonNull ImageView teamImage, @NonNull TextView teamName, @NonNull View tribeDivider,
      @NonNull TextView tribeName) {
    this.rootView = rootView;
    this.blurredImage = blurredImage;
    this.header = header;
    this.navPoints = navPoints;
    this.pointsDivider = pointsDivider;
    this.teamImage = teamImage;
    this.teamName = teamName;
    this.tribeDivider = tribeDivider;
    this.tribeName = tribeName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to resolve the root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gets LayoutParams from the container while keeping the inflated
    // root as the return value that bind searches.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each lookup means the break carries the failed id out; if only tribeName
    // is missing, the error names tribeName after seven successful lookups.
    missingId: {
      id = R.id.blurredImage;
      // A view under this id that is not an ImageView throws ClassCastException at this assignment
      // instead of taking the missing-view path.
      ImageView blurredImage = ViewBindings.findChildViewById(rootView, id);
      if (blurredImage == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.navPoints;
      TextView navPoints = ViewBindings.findChildViewById(rootView, id);
      if (navPoints == null) {
        break missingId;
      }

      id = R.id.pointsDivider;
      View pointsDivider = ViewBindings.findChildViewById(rootView, id);
      if (pointsDivider == null) {
        break missingId;
      }

      id = R.id.teamImage;
      ImageView teamImage = ViewBindings.findChildViewById(rootView, id);
      if (teamImage == null) {
        break missingId;
      }

      id = R.id.teamName;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      id = R.id.tribeDivider;
      View tribeDivider = ViewBindings.findChildViewById(rootView, id);
      if (tribeDivider == null) {
        break missingId;
      }

      id = R.id.tribeName;
      TextView tribeName = ViewBindings.findChildViewById(rootView, id);
      if (tribeName == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws after all lookups succeeded.
      return new NavHeaderMainBinding((FrameLayout) rootView, blurredImage, header, navPoints,
          pointsDivider, teamImage, teamName, tribeDivider, tribeName);
    }
    // id here is the one whose lookup returned null, converted to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
