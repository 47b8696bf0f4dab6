/*
 * Binds error_alert_overlay, a ScrollView root holding the alert's texts, buttons, images, an
 * error-message RecyclerView and a Lottie animation view. bind looks up the children in a fixed
 * order and throws naming the first required one absent. Two LinearLayouts are fetched without a
 * check and may be null. One field is filled from the root itself rather than by lookup. inflate
 * builds the tree and always finishes through bind.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class ErrorAlertOverlayBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Nullable: bind stores whatever the lookup returns, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout alertIconImage;

  @NonNull
  public final TextView alertSubtitleDialog;

  @NonNull
  public final TextView alertTitleDialog;

  @NonNull
  public final TextView alertTryTheFollowing;

  /**
   * Not found by id. It is the root ScrollView itself, so it is the same object as rootView.
   */
  @NonNull
  public final ScrollView blockingErrorOverlayDialog;

  @NonNull
  public final Button contactSupportButtonDialog;

  @NonNull
  public final RecyclerView errorMessagesRvDialog;

  @NonNull
  public final ImageView exitErrorAlertDialog;

  @NonNull
  public final ImageView hazardImage;

  /**
   * Nullable like alertIconImage and filled without a check.
   */
  @Nullable
  public final LinearLayout iconImage;

  @NonNull
  public final Button okDismissOrContactSupportButton;

  @NonNull
  public final TextView pleaseCheckSettings;

  @NonNull
  public final TextView stillHavingTroubleTv;

  @NonNull
  public final LottieAnimationView trophyImage;

  private ErrorAlertOverlayBinding(@NonNull ScrollView rootView,
      @Nullable LinearLayout alertIconImage, @NonNull TextView alertSubtitleDialog,
      @NonNull TextView alertTitleDialog, @NonNull TextView alertTryTheFollowing,
      @NonNull ScrollView blockingErrorOverlayDialog, @NonNull Button contactSupportButtonDialog,
      @NonNull RecyclerView errorMessagesRvDialog, @NonNull ImageView exitErrorAlertDialog,
      @NonNull ImageView hazardImage, @Nullable LinearLayout iconImage,
      @NonNull Button okDismissOrContactSupportButton, @NonNull TextView pleaseCheckSettings,
      @NonNull TextView stillHavingTroubleTv, @NonNull LottieAnimationView trophyImage) {
    this.rootView = rootView;
    this.alertIconImage = alertIconImage;
    this.alertSubtitleDialog = alertSubtitleDialog;
    this.alertTitleDialog = alertTitleDialog;
    this.alertTryTheFollowing = alertTryTheFollowing;
    this.blockingErrorOverlayDialog = blockingErrorOverlayDialog;
    this.contactSupportButtonDialog = contactSupportButtonDialog;
    this.errorMessagesRvDialog = errorMessagesRvDialog;
    this.exitErrorAlertDialog = exitErrorAlertDialog;
    this.hazardImage = hazardImage;
    this.iconImage = iconImage;
    this.okDismissOrContactSupportButton = okDismissOrContactSupportButton;
    this.pleaseCheckSettings = pleaseCheckSettings;
    this.stillHavingTroubleTv = stillHavingTroubleTv;
    this.trophyImage = trophyImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorAlertOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorAlertOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.error_alert_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorAlertOverlayBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    // alert_icon_image and icon_image are optional and may be null.
    int id;
    missingId: {
      // The result is kept whether null or not, and the next assignment overwrites id. A missing
      // alert_icon_image can therefore never appear in the error message.
      id = R.id.alert_icon_image;
      LinearLayout alertIconImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alertSubtitleDialog;
      TextView alertSubtitleDialog = ViewBindings.findChildViewById(rootView, id);
      if (alertSubtitleDialog == null) {
        break missingId;
      }

      id = R.id.alertTitleDialog;
      TextView alertTitleDialog = ViewBindings.findChildViewById(rootView, id);
      if (alertTitleDialog == null) {
        break missingId;
      }

      id = R.id.alertTryTheFollowing;
      TextView alertTryTheFollowing = ViewBindings.findChildViewById(rootView, id);
      if (alertTryTheFollowing == null) {
        break missingId;
      }

      // The root itself fills this field. If the root is not a ScrollView, this cast throws
      // ClassCastException before any later lookup runs.
      ScrollView blockingErrorOverlayDialog = (ScrollView) rootView;

      id = R.id.contactSupportButtonDialog;
      Button contactSupportButtonDialog = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportButtonDialog == null) {
        break missingId;
      }

      id = R.id.errorMessagesRvDialog;
      RecyclerView errorMessagesRvDialog = ViewBindings.findChildViewById(rootView, id);
      if (errorMessagesRvDialog == null) {
        break missingId;
      }

      id = R.id.exit_error_alert_dialog;
      ImageView exitErrorAlertDialog = ViewBindings.findChildViewById(rootView, id);
      if (exitErrorAlertDialog == null) {
        break missingId;
      }

      id = R.id.hazardImage;
      ImageView hazardImage = ViewBindings.findChildViewById(rootView, id);
      if (hazardImage == null) {
        break missingId;
      }

      // As with alert_icon_image, there is no null check. id moves on at the next line, so this
      // view is never reported as missing.
      id = R.id.icon_image;
      LinearLayout iconImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.okDismissOrContactSupportButton;
      Button okDismissOrContactSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (okDismissOrContactSupportButton == null) {
        break missingId;
      }

      id = R.id.pleaseCheckSettings;
      TextView pleaseCheckSettings = ViewBindings.findChildViewById(rootView, id);
      if (pleaseCheckSettings == null) {
        break missingId;
      }

      id = R.id.stillHavingTroubleTv;
      TextView stillHavingTroubleTv = ViewBindings.findChildViewById(rootView, id);
      if (stillHavingTroubleTv == null) {
        break missingId;
      }

      id = R.id.trophyImage;
      // The assignment checks the type, so a view with this id that is not a LottieAnimationView
      // throws ClassCastException.
      LottieAnimationView trophyImage = ViewBindings.findChildViewById(rootView, id);
      if (trophyImage == null) {
        break missingId;
      }

      // Only reached when all twelve required lookups succeed. The two optional views are passed
      // through as they are, null included.
      return new ErrorAlertOverlayBinding((ScrollView) rootView, alertIconImage, alertSubtitleDialog,
          alertTitleDialog, alertTryTheFollowing, blockingErrorOverlayDialog,
          contactSupportButtonDialog, errorMessagesRvDialog, exitErrorAlertDialog, hazardImage,
          iconImage, okDismissOrContactSupportButton, pleaseCheckSettings, stillHavingTroubleTv,
          trophyImage);
    }
    // Reached only through a break, with id naming the first required view not found.
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
