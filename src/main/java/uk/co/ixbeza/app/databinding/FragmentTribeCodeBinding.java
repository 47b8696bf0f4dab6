/*
 * Inflates the fragment_tribe_code layout and holds typed references to a button and six text
 * views under a LinearLayout root. Both inflate overloads funnel into bind. bind resolves each
 * required ID and only then calls the private constructor, so every public field of a built
 * instance is non-null. If an ID is absent, or the root is not a LinearLayout, bind throws
 * instead.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/** The root type of the fragment_tribe_code views. */
public final class FragmentTribeCodeBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot and taken from the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView firstCode;

  @NonNull
  public final TextView fourthCode;

  @NonNull
  public final TextView secondCode;

  @NonNull
  public final TextView shareReminder;

  @NonNull
  public final TextView thirdCode;

  @NonNull
  public final TextView tribeCodeInfo;

  /**
   * Reachable only through bind, which passes views it has already checked for null.
   */
  private FragmentTribeCodeBinding(@NonNull LinearLayout rootView, @NonNull Button dismissButton,
      @NonNull TextView firstCode, @NonNull TextView fourthCode, @NonNull TextView secondCode,
      @NonNull TextView shareReminder, @NonNull TextView thirdCode,
      @NonNull TextView tribeCodeInfo) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.firstCode = firstCode;
    this.fourthCode = fourthCode;
    this.secondCode = secondCode;
    this.shareReminder = shareReminder;
    this.thirdCode = thirdCode;
    this.tribeCodeInfo = tribeCodeInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off, so the call returns the layout's own root rather than the parent.
    // The parent still provides layout params; attaching happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_tribe_code, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in alphabetical order of field name, and id is set before each one. When
    // several views are missing, the break leaves id on the alphabetically first, for example
    // dismissButton before firstCode, and that name goes into the exception.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.firstCode;
      TextView firstCode = ViewBindings.findChildViewById(rootView, id);
      if (firstCode == null) {
        break missingId;
      }

      id = R.id.fourthCode;
      TextView fourthCode = ViewBindings.findChildViewById(rootView, id);
      if (fourthCode == null) {
        break missingId;
      }

      id = R.id.secondCode;
      TextView secondCode = ViewBindings.findChildViewById(rootView, id);
      if (secondCode == null) {
        break missingId;
      }

      id = R.id.shareReminder;
      TextView shareReminder = ViewBindings.findChildViewById(rootView, id);
      if (shareReminder == null) {
        break missingId;
      }

      id = R.id.thirdCode;
      TextView thirdCode = ViewBindings.findChildViewById(rootView, id);
      if (thirdCode == null) {
        break missingId;
      }

      id = R.id.tribeCodeInfo;
      TextView tribeCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tribeCodeInfo == null) {
        break missingId;
      }

      // Fails with ClassCastException if rootView is not a LinearLayout.
      return new FragmentTribeCodeBinding((LinearLayout) rootView, dismissButton, firstCode,
          fourthCode, secondCode, shareReminder, thirdCode, tribeCodeInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
