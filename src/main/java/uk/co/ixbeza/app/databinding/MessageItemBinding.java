/*
 * Binds the message_item layout, whose RelativeLayout root carries two parallel groups of views:
 * one with plain names such as txtMessage and txtTime, and one whose names end in Sent. bind
 * requires all seventeen child views from both groups, so every binding holds both groups at once.
 * inflate creates the tree and delegates to bind, which calls the private constructor only after
 * the last lookup succeeds; a missing view raises a NullPointerException naming that view's id.
 * Apart from the view references, the class keeps no state.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class MessageItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Has no Sent counterpart, unlike most fields here.
   */
  @NonNull
  public final ImageView imgMarker;

  /**
   * Has no plain-named counterpart, so the two groups are not exact mirrors.
   */
  @NonNull
  public final ImageView imgNotifTypeSent;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final LinearLayout notifText;

  @NonNull
  public final LinearLayout notifTextSent;

  /**
   * Sits alongside sentMessage; both must exist in the layout even though they hold different
   * groups.
   */
  @NonNull
  public final RelativeLayout receivedMessage;

  @NonNull
  public final RelativeLayout sentMessage;

  @NonNull
  public final RelativeLayout teamIcon;

  @NonNull
  public final RelativeLayout teamIconSent;

  @NonNull
  public final LinearLayout timeBar;

  @NonNull
  public final LinearLayout timeBarSent;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtMessageSent;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtTeamNameSent;

  /**
   * Paired with txtTimeSent; a maintainer renaming one id must update the matching lookup in bind,
   * or inflation fails at runtime.
   */
  @NonNull
  public final TextView txtTime;

  @NonNull
  public final TextView txtTimeSent;

  /**
   * Arguments follow the field order, not the lookup order in bind; both happen to be alphabetical
   * here, so a swap of two same-typed views would compile silently.
   */
  private MessageItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMarker,
      @NonNull ImageView imgNotifTypeSent, @NonNull ImageView imgTeamImage,
      @NonNull LinearLayout notifText, @NonNull LinearLayout notifTextSent,
      @NonNull RelativeLayout receivedMessage, @NonNull RelativeLayout sentMessage,
      @NonNull RelativeLayout teamIcon, @NonNull RelativeLayout teamIconSent,
      @NonNull LinearLayout timeBar, @NonNull LinearLayout timeBarSent, @NonNull TextView txtMessage,
      @NonNull TextView txtMessageSent, @NonNull TextView txtTeamName,
      @NonNull TextView txtTeamNameSent, @NonNull TextView txtTime, @NonNull TextView txtTimeSent) {
    this.rootView = rootView;
    this.imgMarker = imgMarker;
    this.imgNotifTypeSent = imgNotifTypeSent;
    this.imgTeamImage = imgTeamImage;
    this.notifText = notifText;
    this.notifTextSent = notifTextSent;
    this.receivedMessage = receivedMessage;
    this.sentMessage = sentMessage;
    this.teamIcon = teamIcon;
    this.teamIconSent = teamIconSent;
    this.timeBar = timeBar;
    this.timeBarSent = timeBarSent;
    this.txtMessage = txtMessage;
    this.txtMessageSent = txtMessageSent;
    this.txtTeamName = txtTeamName;
    this.txtTeamNameSent = txtTeamNameSent;
    this.txtTime = txtTime;
    this.txtTimeSent = txtTimeSent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the root's layout_ attributes have no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the inflated root; with true it would
    // return parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.message_item, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records the id before its lookup, so the break leaves id naming exactly the view
    // found missing; if only txtTimeSent is absent, the sixteen earlier lookups pass and the
    // message names txtTimeSent.
    missingId: {
      id = R.id.imgMarker;
      // A view found under this id but of another class throws ClassCastException at the
      // assignment, since the generic lookup's cast happens here.
      ImageView imgMarker = ViewBindings.findChildViewById(rootView, id);
      if (imgMarker == null) {
        break missingId;
      }

      id = R.id.imgNotifTypeSent;
      ImageView imgNotifTypeSent = ViewBindings.findChildViewById(rootView, id);
      if (imgNotifTypeSent == null) {
        break missingId;
      }

      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.notifText;
      LinearLayout notifText = ViewBindings.findChildViewById(rootView, id);
      if (notifText == null) {
        break missingId;
      }

      id = R.id.notifTextSent;
      LinearLayout notifTextSent = ViewBindings.findChildViewById(rootView, id);
      if (notifTextSent == null) {
        break missingId;
      }

      id = R.id.receivedMessage;
      RelativeLayout receivedMessage = ViewBindings.findChildViewById(rootView, id);
      if (receivedMessage == null) {
        break missingId;
      }

      id = R.id.sentMessage;
      RelativeLayout sentMessage = ViewBindings.findChildViewById(rootView, id);
      if (sentMessage == null) {
        break missingId;
      }

      id = R.id.teamIcon;
      RelativeLayout teamIcon = ViewBindings.findChildViewById(rootView, id);
      if (teamIcon == null) {
        break missingId;
      }

      id = R.id.teamIconSent;
      RelativeLayout teamIconSent = ViewBindings.findChildViewById(rootView, id);
      if (teamIconSent == null) {
        break missingId;
      }

      id = R.id.timeBar;
      LinearLayout timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.timeBarSent;
      LinearLayout timeBarSent = ViewBindings.findChildViewById(rootView, id);
      if (timeBarSent == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtMessageSent;
      TextView txtMessageSent = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageSent == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      id = R.id.txtTeamNameSent;
      TextView txtTeamNameSent = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamNameSent == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txtTimeSent;
      TextView txtTimeSent = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeSent == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, after all children were
      // already found.
      return new MessageItemBinding((RelativeLayout) rootView, imgMarker, imgNotifTypeSent,
          imgTeamImage, notifText, notifTextSent, receivedMessage, sentMessage, teamIcon,
          teamIconSent, timeBar, timeBarSent, txtMessage, txtMessageSent, txtTeamName,
          txtTeamNameSent, txtTime, txtTimeSent);
    }
    // Reached only through a break, so id is always the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
