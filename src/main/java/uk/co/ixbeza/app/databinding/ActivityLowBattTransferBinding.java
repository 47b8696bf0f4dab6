/*
 * Collects typed references to the fourteen required child views of the activity_low_batt_transfer
 * layout and to its FrameLayout root. inflate builds the view tree from that layout and passes the
 * root to bind, and bind can also wrap a tree inflated elsewhere. bind checks each id in a fixed
 * order and throws on the first that has no matching descendant. Otherwise it hands all fifteen
 * views to the private constructor, so a caller never receives a partly filled binding. The fields
 * are final, so a binding stays tied to the one tree it was made from, and a new tree needs a new
 * bind.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityLowBattTransferBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to FrameLayout and returned unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageView exitEnlargedQRCode;

  @NonNull
  public final LinearLayout lowBattScrollContent;

  @NonNull
  public final ScrollView lowBattScrollview;

  @NonNull
  public final ImageView lowbattScrollDownHint;

  @NonNull
  public final EditText numberForSms;

  @NonNull
  public final FrameLayout qrContainer;

  @NonNull
  public final RelativeLayout qrEnlargedBackground;

  /**
   * rejoinQrCode and rejoinQrCodeEnlarged are two separate views found under two distinct ids; the
   * binding stores both and nothing here links their contents.
   */
  @NonNull
  public final ImageView rejoinQrCode;

  @NonNull
  public final ImageView rejoinQrCodeEnlarged;

  @NonNull
  public final Button sendSmsButton;

  @NonNull
  public final RelativeLayout transferBackground;

  @NonNull
  public final TextView transferTitle;

  private ActivityLowBattTransferBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull LinearLayout controls, @NonNull ImageView exitEnlargedQRCode,
      @NonNull LinearLayout lowBattScrollContent, @NonNull ScrollView lowBattScrollview,
      @NonNull ImageView lowbattScrollDownHint, @NonNull EditText numberForSms,
      @NonNull FrameLayout qrContainer, @NonNull RelativeLayout qrEnlargedBackground,
      @NonNull ImageView rejoinQrCode, @NonNull ImageView rejoinQrCodeEnlarged,
      @NonNull Button sendSmsButton, @NonNull RelativeLayout transferBackground,
      @NonNull TextView transferTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.controls = controls;
    this.exitEnlargedQRCode = exitEnlargedQRCode;
    this.lowBattScrollContent = lowBattScrollContent;
    this.lowBattScrollview = lowBattScrollview;
    this.lowbattScrollDownHint = lowbattScrollDownHint;
    this.numberForSms = numberForSms;
    this.qrContainer = qrContainer;
    this.qrEnlargedBackground = qrEnlargedBackground;
    this.rejoinQrCode = rejoinQrCode;
    this.rejoinQrCodeEnlarged = rejoinQrCodeEnlarged;
    this.sendSmsButton = sendSmsButton;
    this.transferBackground = transferBackground;
    this.transferTitle = transferTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLowBattTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument overload with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLowBattTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the returned view is this layout's root, which bind
    // needs; attaching, if asked, happens separately. parent must be non-null when attachToParent
    // is true, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_low_batt_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLowBattTransferBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Order of checks matches field order. Only the first missing id reaches the error message, so
    // fixing one missing view can expose the next one on the following run.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      // Resource ids are not always the camel-case field name. This one is exit_enlarged_QR_code,
      // and the error message shows the resource entry name, not the Java field name.
      id = R.id.exit_enlarged_QR_code;
      ImageView exitEnlargedQRCode = ViewBindings.findChildViewById(rootView, id);
      if (exitEnlargedQRCode == null) {
        break missingId;
      }

      id = R.id.lowBattScrollContent;
      LinearLayout lowBattScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (lowBattScrollContent == null) {
        break missingId;
      }

      id = R.id.lowBattScrollview;
      ScrollView lowBattScrollview = ViewBindings.findChildViewById(rootView, id);
      if (lowBattScrollview == null) {
        break missingId;
      }

      id = R.id.lowbatt_scroll_down_hint;
      ImageView lowbattScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (lowbattScrollDownHint == null) {
        break missingId;
      }

      id = R.id.numberForSms;
      EditText numberForSms = ViewBindings.findChildViewById(rootView, id);
      if (numberForSms == null) {
        break missingId;
      }

      id = R.id.qr_container;
      FrameLayout qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.qrEnlargedBackground;
      RelativeLayout qrEnlargedBackground = ViewBindings.findChildViewById(rootView, id);
      if (qrEnlargedBackground == null) {
        break missingId;
      }

      id = R.id.rejoin_qr_code;
      ImageView rejoinQrCode = ViewBindings.findChildViewById(rootView, id);
      if (rejoinQrCode == null) {
        break missingId;
      }

      id = R.id.rejoin_qr_code_enlarged;
      ImageView rejoinQrCodeEnlarged = ViewBindings.findChildViewById(rootView, id);
      if (rejoinQrCodeEnlarged == null) {
        break missingId;
      }

      id = R.id.sendSmsButton;
      Button sendSmsButton = ViewBindings.findChildViewById(rootView, id);
      if (sendSmsButton == null) {
        break missingId;
      }

      id = R.id.transfer_background;
      RelativeLayout transferBackground = ViewBindings.findChildViewById(rootView, id);
      if (transferBackground == null) {
        break missingId;
      }

      id = R.id.transfer_title;
      TextView transferTitle = ViewBindings.findChildViewById(rootView, id);
      if (transferTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. A root of another type fails the
      // FrameLayout cast with ClassCastException instead of the missing-view error.
      return new ActivityLowBattTransferBinding((FrameLayout) rootView, btnCancel, controls,
          exitEnlargedQRCode, lowBattScrollContent, lowBattScrollview, lowbattScrollDownHint,
          numberForSms, qrContainer, qrEnlargedBackground, rejoinQrCode, rejoinQrCodeEnlarged,
          sendSmsButton, transferBackground, transferTitle);
    }
    // Example: if every view through numberForSms is found but qr_container is not, id equals
    // R.id.qr_container and the exception text ends with its package:id/qr_container name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
