/*
 * Inflates or wraps the leaderboard_item layout and keeps typed references to the views of one
 * leaderboard row: team image and name, score, units, position, battery level, rejoin pin, an
 * edit-points image and two containers. bind looks up ten children by id in field order, stops at
 * the first missing one and throws. rlLeadboardRow is the root itself, so it and getRoot return
 * the same object.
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

public final class LeaderboardItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editPointsIv;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final RelativeLayout llScoreZone;

  @NonNull
  public final TextView overallPositionTv;

  @NonNull
  public final LinearLayout pointView;

  /**
   * Same instance as rootView: it is the row's root rather than a nested layout.
   */
  @NonNull
  public final RelativeLayout rlLeadboardRow;

  @NonNull
  public final TextView txtBatteryLevel;

  @NonNull
  public final TextView txtRejoinPin;

  @NonNull
  public final TextView txtScore;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtUnits;

  private LeaderboardItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView editPointsIv, @NonNull ImageView imgTeamImage,
      @NonNull RelativeLayout llScoreZone, @NonNull TextView overallPositionTv,
      @NonNull LinearLayout pointView, @NonNull RelativeLayout rlLeadboardRow,
      @NonNull TextView txtBatteryLevel, @NonNull TextView txtRejoinPin, @NonNull TextView txtScore,
      @NonNull TextView txtTeamName, @NonNull TextView txtUnits) {
    this.rootView = rootView;
    this.editPointsIv = editPointsIv;
    this.imgTeamImage = imgTeamImage;
    this.llScoreZone = llScoreZone;
    this.overallPositionTv = overallPositionTv;
    this.pointView = pointView;
    this.rlLeadboardRow = rlLeadboardRow;
    this.txtBatteryLevel = txtBatteryLevel;
    this.txtRejoinPin = txtRejoinPin;
    this.txtScore = txtScore;
    this.txtTeamName = txtTeamName;
    this.txtUnits = txtUnits;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.leaderboard_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first absent view ends the block. For example, if the
    // first five are found but txtBatteryLevel is not, id holds R.id.txtBatteryLevel and the
    // message names that resource.
    missingId: {
      id = R.id.edit_points_iv;
      ImageView editPointsIv = ViewBindings.findChildViewById(rootView, id);
      if (editPointsIv == null) {
        break missingId;
      }

      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.llScoreZone;
      // The lookup result is assigned to a RelativeLayout, so a view with this id of another type
      // throws ClassCastException here rather than reaching the missing-id path.
      RelativeLayout llScoreZone = ViewBindings.findChildViewById(rootView, id);
      if (llScoreZone == null) {
        break missingId;
      }

      id = R.id.overallPositionTv;
      TextView overallPositionTv = ViewBindings.findChildViewById(rootView, id);
      if (overallPositionTv == null) {
        break missingId;
      }

      id = R.id.pointView;
      LinearLayout pointView = ViewBindings.findChildViewById(rootView, id);
      if (pointView == null) {
        break missingId;
      }

      // The row container is the root itself, found by cast rather than by lookup. A root that is
      // not a RelativeLayout throws ClassCastException here, before the last five lookups run.
      RelativeLayout rlLeadboardRow = (RelativeLayout) rootView;

      id = R.id.txtBatteryLevel;
      TextView txtBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (txtBatteryLevel == null) {
        break missingId;
      }

      id = R.id.txtRejoinPin;
      TextView txtRejoinPin = ViewBindings.findChildViewById(rootView, id);
      if (txtRejoinPin == null) {
        break missingId;
      }

      id = R.id.txtScore;
      TextView txtScore = ViewBindings.findChildViewById(rootView, id);
      if (txtScore == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      TextView txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      // All ten looked-up views are non-null at this point, matching the @NonNull fields. The root
      // is passed twice, as rootView and as rlLeadboardRow.
      return new LeaderboardItemBinding((RelativeLayout) rootView, editPointsIv, imgTeamImage,
          llScoreZone, overallPositionTv, pointView, rlLeadboardRow, txtBatteryLevel, txtRejoinPin,
          txtScore, txtTeamName, txtUnits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
