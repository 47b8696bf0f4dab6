/*
 * Binds the player_tribe_item layout, a LinearLayout root with an ImageView image, a TextView name
 * and an ImageView selected_tick. The inflate overloads route into bind, which looks up the three
 * children in that order. A missing child raises a NullPointerException naming its id. The root is
 * exposed twice, as rootView and as allTeams.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class PlayerTribeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same LinearLayout object as rootView, since bind uses the root for both.
   */
  @NonNull
  public final LinearLayout allTeams;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedTick;

  private PlayerTribeItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout allTeams,
      @NonNull ImageView image, @NonNull TextView name, @NonNull ImageView selectedTick) {
    this.rootView = rootView;
    this.allTeams = allTeams;
    this.image = image;
    this.name = name;
    this.selectedTick = selectedTick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerTribeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerTribeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so inflate returns it rather than the parent, and bind can
    // cast it to LinearLayout.
    View root = inflater.inflate(R.layout.player_tribe_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerTribeItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Taken from the root before any id is assigned, so this step can only fail by
      // ClassCastException, never by the missing-id path.
      LinearLayout allTeams = (LinearLayout) rootView;

      // The lookups run image, name, selected_tick; if image and name are both absent, the message
      // names image.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected_tick;
      ImageView selectedTick = ViewBindings.findChildViewById(rootView, id);
      if (selectedTick == null) {
        break missingId;
      }

      // The root is cast again for rootView, so both fields hold the one LinearLayout.
      return new PlayerTribeItemBinding((LinearLayout) rootView, allTeams, image, name,
          selectedTick);
    }
    // Reached only after a break; by then id is one of the three looked-up ids, so getResourceName
    // has a valid id to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
