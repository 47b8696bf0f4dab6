/*
 * Binds the collectable_buttons layout, a LinearLayout root holding two Button children found by
 * id. inflate builds the tree, optionally adds it to a parent, then calls bind. bind looks up each
 * child and returns a binding with typed references, or throws naming the first id it could not
 * find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class CollectableButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  private CollectableButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button button2) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectableButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectableButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only supplies layout parameters, and the addView below
    // decides attachment. attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.collectable_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectableButtonsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw below, and only a pass through every
    // lookup reaches the return. Example: if button is found but button2 is missing, id is left at
    // R.id.button2 and the message names button2.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new CollectableButtonsBinding((LinearLayout) rootView, button, button2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
