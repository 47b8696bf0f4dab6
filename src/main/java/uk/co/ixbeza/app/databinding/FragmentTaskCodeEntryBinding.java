/*
 * Binds the task code entry layout, which includes a PinEntryEditText from the app's own ui.custom
 * package along with buttons, text views and a LinearLayout. inflate builds the tree from
 * R.layout.fragment_task_code_entry, bind finds the six children by id, and the private
 * constructor stores them with the ConstraintLayout root that getRoot returns. Each call yields an
 * independent binding, and bind never returns one with a view missing.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PinEntryEditText;

public final class FragmentTaskCodeEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView orText;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final LinearLayout skipView;

  @NonNull
  public final TextView taskCodeInfo;

  /**
   * Typed as the app's PinEntryEditText, so bind accepts the view under txt_pin_entry only if it
   * is that class or a subclass.
   */
  @NonNull
  public final PinEntryEditText txtPinEntry;

  private FragmentTaskCodeEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull TextView orText, @NonNull Button skipButton,
      @NonNull LinearLayout skipView, @NonNull TextView taskCodeInfo,
      @NonNull PinEntryEditText txtPinEntry) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.orText = orText;
    this.skipButton = skipButton;
    this.skipView = skipView;
    this.taskCodeInfo = taskCodeInfo;
    this.txtPinEntry = txtPinEntry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskCodeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskCodeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; a true attachToParent adds the root on
    // the next line and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_task_code_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskCodeEntryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups stop at the first miss. If skipButton and txtPinEntry are both absent, dismissButton
    // and orText are found, the block exits at skipButton, and only that id is reported.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.orText;
      TextView orText = ViewBindings.findChildViewById(rootView, id);
      if (orText == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.skipView;
      LinearLayout skipView = ViewBindings.findChildViewById(rootView, id);
      if (skipView == null) {
        break missingId;
      }

      id = R.id.taskCodeInfo;
      TextView taskCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (taskCodeInfo == null) {
        break missingId;
      }

      // A view under this id that is a plain EditText or any other class fails the assignment with
      // ClassCastException rather than the missing-view error.
      id = R.id.txt_pin_entry;
      PinEntryEditText txtPinEntry = ViewBindings.findChildViewById(rootView, id);
      if (txtPinEntry == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point; the root cast to ConstraintLayout throws
      // ClassCastException if the layout's root is another class.
      return new FragmentTaskCodeEntryBinding((ConstraintLayout) rootView, dismissButton, orText,
          skipButton, skipView, taskCodeInfo, txtPinEntry);
    }
    // Gives the full name, for example "uk.co.ixbeza.app:id/txt_pin_entry".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
