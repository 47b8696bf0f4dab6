/*
 * Inflates the fragment_unlock layout and keeps typed references to two buttons, two
 * LinearLayouts, two text views and a ScrollView under a RelativeLayout root. Both inflate
 * overloads end in bind. bind looks up each required ID in alphabetical order of field name and
 * calls the private constructor only when all are found. A missing ID or a non-RelativeLayout root
 * makes it throw.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/** The root type of the fragment_unlock views. */
public final class FragmentUnlockBinding implements ViewBinding {
  /**
   * The top view returned by getRoot, obtained by casting the view bind receives.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnLater;

  @NonNull
  public final ImageButton btnOpenMap;

  @NonNull
  public final LinearLayout laterButtonContainer;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtMapUnlockMessage;

  @NonNull
  public final ScrollView unlockScrollview;

  /**
   * Private so instances come only from bind, with every view already checked.
   */
  private FragmentUnlockBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLater,
      @NonNull ImageButton btnOpenMap, @NonNull LinearLayout laterButtonContainer,
      @NonNull LinearLayout splitterHairline, @NonNull TextView txtChallengeText,
      @NonNull TextView txtMapUnlockMessage, @NonNull ScrollView unlockScrollview) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnOpenMap = btnOpenMap;
    this.laterButtonContainer = laterButtonContainer;
    this.splitterHairline = splitterHairline;
    this.txtChallengeText = txtChallengeText;
    this.txtMapUnlockMessage = txtMapUnlockMessage;
    this.unlockScrollview = unlockScrollview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes are not applied against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because an attaching inflate returns the parent rather than this
    // layout's root. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_unlock, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup so it names the view that triggered the break. For
    // example, if btnLater and btnOpenMap exist but laterButtonContainer does not, the message
    // names laterButtonContainer.
    missingId: {
      id = R.id.btnLater;
      Button btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      ImageButton btnOpenMap = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.laterButtonContainer;
      LinearLayout laterButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (laterButtonContainer == null) {
        break missingId;
      }

      id = R.id.splitterHairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtMapUnlockMessage;
      TextView txtMapUnlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMapUnlockMessage == null) {
        break missingId;
      }

      id = R.id.unlockScrollview;
      ScrollView unlockScrollview = ViewBindings.findChildViewById(rootView, id);
      if (unlockScrollview == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout.
      return new FragmentUnlockBinding((RelativeLayout) rootView, btnLater, btnOpenMap,
          laterButtonContainer, splitterHairline, txtChallengeText, txtMapUnlockMessage,
          unlockScrollview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
