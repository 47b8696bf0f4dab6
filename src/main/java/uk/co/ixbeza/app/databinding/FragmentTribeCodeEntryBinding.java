/*
 * Inflates the fragment_tribe_code_entry layout and binds a button, a text view, an inner
 * LinearLayout and the app's PinEntryEditText under a LinearLayout root. inflate always finishes
 * in bind. bind checks each required ID and builds an instance only when all four are present;
 * otherwise it throws naming the first one missing.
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
import uk.co.ixbeza.app.ui.custom.PinEntryEditText;

/** The root type of the fragment_tribe_code_entry views. */
public final class FragmentTribeCodeEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button captainButton;

  @NonNull
  public final TextView captainInfo;

  @NonNull
  public final LinearLayout captainView;

  @NonNull
  public final PinEntryEditText txtPinEntry;

  /**
   * Only bind calls this, after confirming every view exists.
   */
  private FragmentTribeCodeEntryBinding(@NonNull LinearLayout rootView,
      @NonNull Button captainButton, @NonNull TextView captainInfo,
      @NonNull LinearLayout captainView, @NonNull PinEntryEditText txtPinEntry) {
    this.rootView = rootView;
    this.captainButton = captainButton;
    this.captainInfo = captainInfo;
    this.captainView = captainView;
    this.txtPinEntry = txtPinEntry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root that bind casts; the parent only
    // shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_tribe_code_entry, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so a break leaves it on the missing view. The field txtPinEntry
    // is found by the ID txt_pin_entry, so renaming that ID in the layout breaks this lookup.
    missingId: {
      id = R.id.captainButton;
      Button captainButton = ViewBindings.findChildViewById(rootView, id);
      if (captainButton == null) {
        break missingId;
      }

      id = R.id.captainInfo;
      TextView captainInfo = ViewBindings.findChildViewById(rootView, id);
      if (captainInfo == null) {
        break missingId;
      }

      id = R.id.captainView;
      LinearLayout captainView = ViewBindings.findChildViewById(rootView, id);
      if (captainView == null) {
        break missingId;
      }

      id = R.id.txt_pin_entry;
      PinEntryEditText txtPinEntry = ViewBindings.findChildViewById(rootView, id);
      if (txtPinEntry == null) {
        break missingId;
      }

      return new FragmentTribeCodeEntryBinding((LinearLayout) rootView, captainButton, captainInfo,
          captainView, txtPinEntry);
    }
    // Converts the missing integer ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
