/*
 * Binds the activity_access layout, whose root must be a RelativeLayout, to typed fields for its
 * code entry field, its buttons and its version label. Either inflate overload creates the tree
 * and delegates to bind. bind searches for the required children in a fixed order, stops at the
 * first one that is absent and reports it by resource name. Three children are looked up without a
 * check and may be null, while rlBackground is the root itself under a second name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityAccessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNext;

  /**
   * Typed only as View, so callers get no button-specific methods from this field.
   */
  @NonNull
  public final View btnStartScanner;

  @NonNull
  public final EditText gameCodeEditText;

  @Nullable
  public final ImageView imgQrCode;

  @Nullable
  public final LinearLayout linearLayout;

  @Nullable
  public final TextView orTv;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView versionCode;

  private ActivityAccessBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNext,
      @NonNull View btnStartScanner, @NonNull EditText gameCodeEditText,
      @Nullable ImageView imgQrCode, @Nullable LinearLayout linearLayout, @Nullable TextView orTv,
      @NonNull RelativeLayout rlBackground, @NonNull TextView versionCode) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnStartScanner = btnStartScanner;
    this.gameCodeEditText = gameCodeEditText;
    this.imgQrCode = imgQrCode;
    this.linearLayout = linearLayout;
    this.orTv = orTv;
    this.rlBackground = rlBackground;
    this.versionCode = versionCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root without attaching it. Attachment happens
    // below only when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccessBinding bind(@NonNull View rootView) {
    // Holds the ID of the latest required lookup, so after a break it names the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnStartScanner;
      View btnStartScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScanner == null) {
        break missingId;
      }

      id = R.id.gameCodeEditText;
      EditText gameCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (gameCodeEditText == null) {
        break missingId;
      }

      // Optional views: these may be absent from the layout.
      ImageView imgQrCode = ViewBindings.findChildViewById(rootView, R.id.imgQrCode);

      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, R.id.linearLayout);

      TextView orTv = ViewBindings.findChildViewById(rootView, R.id.orTv);

      // No lookup here: the root is reused, and a root that is not a RelativeLayout throws
      // ClassCastException at this cast.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.versionCode;
      TextView versionCode = ViewBindings.findChildViewById(rootView, id);
      if (versionCode == null) {
        break missingId;
      }

      return new ActivityAccessBinding((RelativeLayout) rootView, btnNext, btnStartScanner,
          gameCodeEditText, imgQrCode, linearLayout, orTv, rlBackground, versionCode);
    }
    // Reached only through a break. For example, if gameCodeEditText is absent, id still holds
    // R.id.gameCodeEditText, and the message ends with that entry's full resource name, package
    // and type included.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
