/*
 * Holds typed references to the views of the notification_alert_item layout, whose root is a
 * CardView. Both inflate overloads end in bind, which looks up each required child by id in a
 * fixed order. If a child is absent, bind throws a NullPointerException naming the first id it
 * could not find. Every field is final and set once in the private constructor, so a binding only
 * hands back the same view references.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class NotificationAlertItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView alertBellImage;

  @NonNull
  public final ConstraintLayout cardviewConstraint;

  @NonNull
  public final View horizontalStripe;

  @NonNull
  public final LinearLayout imageAndNotif;

  @NonNull
  public final TextView notifAlertAction;

  @NonNull
  public final ImageView notifAlertCross;

  @NonNull
  public final TextView notifAlertMessage;

  @NonNull
  public final TextView notifAlertTitle;

  /**
   * Points at the same CardView object as rootView, because bind passes the root for both, so
   * changes made through either reference affect one view.
   */
  @NonNull
  public final CardView notifAlertWrapper;

  @NonNull
  public final ImageView senderImage;

  @NonNull
  public final RelativeLayout titleAndIcons;

  private NotificationAlertItemBinding(@NonNull CardView rootView, @NonNull ImageView alertBellImage,
      @NonNull ConstraintLayout cardviewConstraint, @NonNull View horizontalStripe,
      @NonNull LinearLayout imageAndNotif, @NonNull TextView notifAlertAction,
      @NonNull ImageView notifAlertCross, @NonNull TextView notifAlertMessage,
      @NonNull TextView notifAlertTitle, @NonNull CardView notifAlertWrapper,
      @NonNull ImageView senderImage, @NonNull RelativeLayout titleAndIcons) {
    this.rootView = rootView;
    this.alertBellImage = alertBellImage;
    this.cardviewConstraint = cardviewConstraint;
    this.horizontalStripe = horizontalStripe;
    this.imageAndNotif = imageAndNotif;
    this.notifAlertAction = notifAlertAction;
    this.notifAlertCross = notifAlertCross;
    this.notifAlertMessage = notifAlertMessage;
    this.notifAlertTitle = notifAlertTitle;
    this.notifAlertWrapper = notifAlertWrapper;
    this.senderImage = senderImage;
    this.titleAndIcons = titleAndIcons;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationAlertItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes have no container to resolve against and
    // the view is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationAlertItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout's own root rather
    // than the parent, which is what bind needs; a given parent still supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.notification_alert_item, parent, false);
    // Attaching happens by hand after inflation, so bind receives the same root whether or not
    // attachToParent is set.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationAlertItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // Each step sets id before its search, so id still holds the failing view's id when the block
    // is left. For example, if notif_alert_action is absent, the checks for alert_bell_image
    // through image_and_notif pass and the error names notif_alert_action; later ids are never
    // checked.
    missingId: {
      id = R.id.alert_bell_image;
      ImageView alertBellImage = ViewBindings.findChildViewById(rootView, id);
      if (alertBellImage == null) {
        break missingId;
      }

      id = R.id.cardview_constraint;
      ConstraintLayout cardviewConstraint = ViewBindings.findChildViewById(rootView, id);
      if (cardviewConstraint == null) {
        break missingId;
      }

      id = R.id.horizontal_stripe;
      View horizontalStripe = ViewBindings.findChildViewById(rootView, id);
      if (horizontalStripe == null) {
        break missingId;
      }

      id = R.id.image_and_notif;
      LinearLayout imageAndNotif = ViewBindings.findChildViewById(rootView, id);
      if (imageAndNotif == null) {
        break missingId;
      }

      id = R.id.notif_alert_action;
      TextView notifAlertAction = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertAction == null) {
        break missingId;
      }

      id = R.id.notif_alert_cross;
      ImageView notifAlertCross = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertCross == null) {
        break missingId;
      }

      id = R.id.notif_alert_message;
      TextView notifAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertMessage == null) {
        break missingId;
      }

      id = R.id.notif_alert_title;
      TextView notifAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertTitle == null) {
        break missingId;
      }

      // The wrapper is the root itself rather than a looked-up child, so id is left unchanged
      // here, and the cast throws ClassCastException if the root is not a CardView.
      CardView notifAlertWrapper = (CardView) rootView;

      id = R.id.sender_image;
      ImageView senderImage = ViewBindings.findChildViewById(rootView, id);
      if (senderImage == null) {
        break missingId;
      }

      id = R.id.title_and_icons;
      RelativeLayout titleAndIcons = ViewBindings.findChildViewById(rootView, id);
      if (titleAndIcons == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view.
      return new NotificationAlertItemBinding((CardView) rootView, alertBellImage,
          cardviewConstraint, horizontalStripe, imageAndNotif, notifAlertAction, notifAlertCross,
          notifAlertMessage, notifAlertTitle, notifAlertWrapper, senderImage, titleAndIcons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
