/*
 * Wraps the map_cycle_item layout and exposes its named views as typed final fields. Either
 * inflate overload builds the view tree and passes the root to bind. bind resolves each child by
 * id and only then calls the private constructor, so a returned binding never holds a missing
 * view. The root also serves as cycleMapWrapper, so that field and getRoot return the same
 * ConstraintLayout.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.ixbeza.app.R;

public final class MapCycleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView cycleMapImage;

  @NonNull
  public final TextView cycleMapName;

  @NonNull
  public final TextView cycleMapTasks;

  /**
   * Refers to the same object as rootView, because bind assigns it by casting the root rather than
   * by a child lookup.
   */
  @NonNull
  public final ConstraintLayout cycleMapWrapper;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView outdoorMapImage;

  @NonNull
  public final TextView redMapCounter;

  /**
   * Private, so bind is the only path to an instance, and bind reaches it only after every lookup
   * succeeded.
   */
  private MapCycleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView cycleMapImage, @NonNull TextView cycleMapName,
      @NonNull TextView cycleMapTasks, @NonNull ConstraintLayout cycleMapWrapper,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView outdoorMapImage,
      @NonNull TextView redMapCounter) {
    this.rootView = rootView;
    this.cycleMapImage = cycleMapImage;
    this.cycleMapName = cycleMapName;
    this.cycleMapTasks = cycleMapTasks;
    this.cycleMapWrapper = cycleMapWrapper;
    this.imageContainer = imageContainer;
    this.outdoorMapImage = outdoorMapImage;
    this.redMapCounter = redMapCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapCycleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the XML root have no container to resolve against and
    // are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapCycleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build matching LayoutParams without attaching,
    // so the returned root is the inflated view and not the parent.
    View root = inflater.inflate(R.layout.map_cycle_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapCycleItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that after a break it still names the view not found; if
    // cycleMapName is absent, id holds R.id.cycleMapName and the message below reports it.
    missingId: {
      id = R.id.cycleMapImage;
      CircleImageView cycleMapImage = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapImage == null) {
        break missingId;
      }

      id = R.id.cycleMapName;
      TextView cycleMapName = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapName == null) {
        break missingId;
      }

      id = R.id.cycleMapTasks;
      TextView cycleMapTasks = ViewBindings.findChildViewById(rootView, id);
      if (cycleMapTasks == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of reaching
      // the missing-view path.
      ConstraintLayout cycleMapWrapper = (ConstraintLayout) rootView;

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.outdoorMapImage;
      ImageView outdoorMapImage = ViewBindings.findChildViewById(rootView, id);
      if (outdoorMapImage == null) {
        break missingId;
      }

      id = R.id.red_map_counter;
      TextView redMapCounter = ViewBindings.findChildViewById(rootView, id);
      if (redMapCounter == null) {
        break missingId;
      }

      return new MapCycleItemBinding((ConstraintLayout) rootView, cycleMapImage, cycleMapName,
          cycleMapTasks, cycleMapWrapper, imageContainer, outdoorMapImage, redMapCounter);
    }
    // getResourceName gives the package:type/entry form of the id, so the exception names the view
    // readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
