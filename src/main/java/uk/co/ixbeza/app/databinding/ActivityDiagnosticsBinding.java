/*
 * Binds the activity_diagnostics layout to fields for its okay, force-push and geofence-redraw
 * buttons and a stats list. Both inflate overloads build the tree and pass it to bind. bind
 * requires each child, checks them in declaration order and throws on the first absent ID, naming
 * it. diagnosticsActivity is the LinearLayout root itself, the same object getRoot returns.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityDiagnosticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOkay;

  @NonNull
  public final LinearLayout diagnosticsActivity;

  @NonNull
  public final Button forcePush;

  @NonNull
  public final Button redrawGeofences;

  @NonNull
  public final ListView statsList;

  private ActivityDiagnosticsBinding(@NonNull LinearLayout rootView, @NonNull Button btnOkay,
      @NonNull LinearLayout diagnosticsActivity, @NonNull Button forcePush,
      @NonNull Button redrawGeofences, @NonNull ListView statsList) {
    this.rootView = rootView;
    this.btnOkay = btnOkay;
    this.diagnosticsActivity = diagnosticsActivity;
    this.forcePush = forcePush;
    this.redrawGeofences = redrawGeofences;
    this.statsList = statsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent used only for layout parameters. attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_diagnostics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiagnosticsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before each required lookup, so the code after the block can report which one failed.
      id = R.id.btnOkay;
      Button btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      // The cast runs before the remaining lookups, so a root that is not a LinearLayout throws
      // ClassCastException even if every child exists.
      LinearLayout diagnosticsActivity = (LinearLayout) rootView;

      id = R.id.forcePush;
      Button forcePush = ViewBindings.findChildViewById(rootView, id);
      if (forcePush == null) {
        break missingId;
      }

      id = R.id.redrawGeofences;
      Button redrawGeofences = ViewBindings.findChildViewById(rootView, id);
      if (redrawGeofences == null) {
        break missingId;
      }

      id = R.id.statsList;
      ListView statsList = ViewBindings.findChildViewById(rootView, id);
      if (statsList == null) {
        break missingId;
      }

      return new ActivityDiagnosticsBinding((LinearLayout) rootView, btnOkay, diagnosticsActivity,
          forcePush, redrawGeofences, statsList);
    }
    // Example: if forcePush is absent, id was last set to R.id.forcePush, and the thrown message
    // ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
