/*
 * Holds typed references to the eleven required child views of the activity_main_menu layout,
 * whose root is a FrameLayout. The drawer, modal containers and notification list pieces are all
 * looked up as descendants of that root. inflate builds the tree and passes its root to bind. bind
 * resolves each id in order and throws with the first missing id's resource name. When all are
 * present it builds the binding through the private constructor, so no field is ever null.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityMainMenuBinding implements ViewBinding {
  /**
   * The view bind received, cast to FrameLayout. drawerLayout is a separate descendant found by
   * id, not this root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout modalContainer;

  /**
   * Declared as plain View, so bind only checks that a view with this id exists, whatever its
   * class. Callers needing a specific type must cast it themselves.
   */
  @NonNull
  public final View navHeaderCoachPhone;

  @NonNull
  public final FrameLayout navigationDrawer;

  @NonNull
  public final TextView notifAlertClearAll;

  /**
   * Also a plain View; any view class under notif_alert_rv_overlay satisfies bind.
   */
  @NonNull
  public final View notifAlertRvOverlay;

  @NonNull
  public final RelativeLayout notifAlertRvParent;

  @NonNull
  public final RecyclerView notifAlertsRv;

  @NonNull
  public final RelativeLayout notifAlertsRvHeader;

  @NonNull
  public final ImageView notifRvCross;

  @NonNull
  public final FrameLayout secondaryModalContainer;

  private ActivityMainMenuBinding(@NonNull FrameLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout modalContainer, @NonNull View navHeaderCoachPhone,
      @NonNull FrameLayout navigationDrawer, @NonNull TextView notifAlertClearAll,
      @NonNull View notifAlertRvOverlay, @NonNull RelativeLayout notifAlertRvParent,
      @NonNull RecyclerView notifAlertsRv, @NonNull RelativeLayout notifAlertsRvHeader,
      @NonNull ImageView notifRvCross, @NonNull FrameLayout secondaryModalContainer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.modalContainer = modalContainer;
    this.navHeaderCoachPhone = navHeaderCoachPhone;
    this.navigationDrawer = navigationDrawer;
    this.notifAlertClearAll = notifAlertClearAll;
    this.notifAlertRvOverlay = notifAlertRvOverlay;
    this.notifAlertRvParent = notifAlertRvParent;
    this.notifAlertsRv = notifAlertsRv;
    this.notifAlertsRvHeader = notifAlertsRvHeader;
    this.notifRvCross = notifRvCross;
    this.secondaryModalContainer = secondaryModalContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the three-argument overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root for bind; with attachToParent
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_main_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The first failing lookup leaves the block with id still naming that view, and the checks
    // after it are skipped.
    missingId: {
      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.modal_container;
      FrameLayout modalContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalContainer == null) {
        break missingId;
      }

      id = R.id.nav_header_coach_phone;
      View navHeaderCoachPhone = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderCoachPhone == null) {
        break missingId;
      }

      id = R.id.navigationDrawer;
      FrameLayout navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.notif_alert_clear_all;
      TextView notifAlertClearAll = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertClearAll == null) {
        break missingId;
      }

      id = R.id.notif_alert_rv_overlay;
      View notifAlertRvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertRvOverlay == null) {
        break missingId;
      }

      id = R.id.notif_alert_rv_parent;
      RelativeLayout notifAlertRvParent = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertRvParent == null) {
        break missingId;
      }

      id = R.id.notif_alerts_rv;
      RecyclerView notifAlertsRv = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertsRv == null) {
        break missingId;
      }

      id = R.id.notif_alerts_rv_header;
      RelativeLayout notifAlertsRvHeader = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertsRvHeader == null) {
        break missingId;
      }

      id = R.id.notif_rv_cross;
      ImageView notifRvCross = ViewBindings.findChildViewById(rootView, id);
      if (notifRvCross == null) {
        break missingId;
      }

      id = R.id.secondary_modal_container;
      FrameLayout secondaryModalContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryModalContainer == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed. A root that is not a FrameLayout fails this
      // cast with ClassCastException rather than the missing-view error.
      return new ActivityMainMenuBinding((FrameLayout) rootView, drawerLayout, modalContainer,
          navHeaderCoachPhone, navigationDrawer, notifAlertClearAll, notifAlertRvOverlay,
          notifAlertRvParent, notifAlertsRv, notifAlertsRvHeader, notifRvCross,
          secondaryModalContainer);
    }
    // Example: if drawer_layout and modal_container are found but nav_header_coach_phone is not,
    // the message names that id in full package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
