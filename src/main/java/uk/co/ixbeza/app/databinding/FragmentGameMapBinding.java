/*
 * Wraps the fragment_game_map layout so callers get each of its child views as a typed field
 * instead of calling findViewById themselves. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up every required child by id, checks that each is present,
 * and only then calls the private constructor, so every instance holds twenty-one non-null child
 * views plus the root. The root must be a CoordinatorLayout, because bind casts it to one. A
 * missing child stops binding with a NullPointerException that names its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so
 * the view references never change after binding.
 */
public final class FragmentGameMapBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a CoordinatorLayout rather than
   * the plain View the interface declares.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final ImageButton btnGoToMyLocation;

  @NonNull
  public final TextView captainWarning;

  @NonNull
  public final TextView fakeMarker;

  @NonNull
  public final FragmentContainerView googleMapViewGMFragment;

  @NonNull
  public final FrameLayout licenseeFragmentContainer;

  @NonNull
  public final TextView mapCount;

  @NonNull
  public final RelativeLayout mapCycle;

  @NonNull
  public final RecyclerView mapCycleRv;

  @NonNull
  public final ImageView mapCycleToggle;

  @NonNull
  public final ImageView mapCycleToggleCoachmark;

  @NonNull
  public final ToggleButton mapTypeToggle;

  @NonNull
  public final RelativeLayout noCaptainWarning;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final ImageView redIndicatorOtherTasks;

  @NonNull
  public final Button routeSelector;

  @NonNull
  public final ToggleButton routeVisibilityToggle;

  @NonNull
  public final ToggleButton teamPinToggle;

  @NonNull
  public final TextView unlockNextTextView;

  @NonNull
  public final ToggleButton unlockNextToggle;

  @NonNull
  public final RelativeLayout unlockNextView;

  /**
   * Only stores references. All presence checks happen in bind before this is called, which is why
   * every parameter can be marked non-null.
   */
  private FragmentGameMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomRow, @NonNull ImageButton btnGoToMyLocation,
      @NonNull TextView captainWarning, @NonNull TextView fakeMarker,
      @NonNull FragmentContainerView googleMapViewGMFragment,
      @NonNull FrameLayout licenseeFragmentContainer, @NonNull TextView mapCount,
      @NonNull RelativeLayout mapCycle, @NonNull RecyclerView mapCycleRv,
      @NonNull ImageView mapCycleToggle, @NonNull ImageView mapCycleToggleCoachmark,
      @NonNull ToggleButton mapTypeToggle, @NonNull RelativeLayout noCaptainWarning,
      @NonNull FrameLayout overlay, @NonNull ImageView redIndicatorOtherTasks,
      @NonNull Button routeSelector, @NonNull ToggleButton routeVisibilityToggle,
      @NonNull ToggleButton teamPinToggle, @NonNull TextView unlockNextTextView,
      @NonNull ToggleButton unlockNextToggle, @NonNull RelativeLayout unlockNextView) {
    this.rootView = rootView;
    this.bottomRow = bottomRow;
    this.btnGoToMyLocation = btnGoToMyLocation;
    this.captainWarning = captainWarning;
    this.fakeMarker = fakeMarker;
    this.googleMapViewGMFragment = googleMapViewGMFragment;
    this.licenseeFragmentContainer = licenseeFragmentContainer;
    this.mapCount = mapCount;
    this.mapCycle = mapCycle;
    this.mapCycleRv = mapCycleRv;
    this.mapCycleToggle = mapCycleToggle;
    this.mapCycleToggleCoachmark = mapCycleToggleCoachmark;
    this.mapTypeToggle = mapTypeToggle;
    this.noCaptainWarning = noCaptainWarning;
    this.overlay = overlay;
    this.redIndicatorOtherTasks = redIndicatorOtherTasks;
    this.routeSelector = routeSelector;
    this.routeVisibilityToggle = routeVisibilityToggle;
    this.teamPinToggle = teamPinToggle;
    this.unlockNextTextView = unlockNextTextView;
    this.unlockNextToggle = unlockNextToggle;
    this.unlockNextView = unlockNextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the inflated root gets no layout parameters from a
    // container; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent fixed to false even when the caller asked to attach, so the
    // root view itself is returned rather than the parent; a non-null parent still supplies layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.fragment_game_map, parent, false);
    // Attaching is done here by hand instead; if attachToParent is true and parent is null,
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so if a lookup fails the root has already been added to
    // the parent.
    return bind(root);
  }

  /**
   * Also works on a root inflated elsewhere, as long as it carries every id below; the root must
   * be a CoordinatorLayout or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static FragmentGameMapBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The labelled block lets any failed lookup break out past the return to the error path below,
    // with id still holding the id of the lookup that failed.
    missingId: {
      // For example, if bottomRow and btnGoToMyLocation are found but captainWarning is not, id is
      // left at R.id.captainWarning, the remaining eighteen lookups are skipped, and the exception
      // names that id.
      id = R.id.bottomRow;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.btnGoToMyLocation;
      ImageButton btnGoToMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToMyLocation == null) {
        break missingId;
      }

      id = R.id.captainWarning;
      TextView captainWarning = ViewBindings.findChildViewById(rootView, id);
      if (captainWarning == null) {
        break missingId;
      }

      // The lookup uses the layout's id, which here is snake case (fake_marker), while the field
      // is camel case (fakeMarker); renaming the id in the layout means changing this lookup too.
      id = R.id.fake_marker;
      TextView fakeMarker = ViewBindings.findChildViewById(rootView, id);
      if (fakeMarker == null) {
        break missingId;
      }

      id = R.id.googleMapViewGMFragment;
      FragmentContainerView googleMapViewGMFragment = ViewBindings.findChildViewById(rootView, id);
      if (googleMapViewGMFragment == null) {
        break missingId;
      }

      id = R.id.licenseeFragmentContainer;
      FrameLayout licenseeFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (licenseeFragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_count;
      TextView mapCount = ViewBindings.findChildViewById(rootView, id);
      if (mapCount == null) {
        break missingId;
      }

      id = R.id.mapCycle;
      RelativeLayout mapCycle = ViewBindings.findChildViewById(rootView, id);
      if (mapCycle == null) {
        break missingId;
      }

      id = R.id.mapCycleRv;
      RecyclerView mapCycleRv = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleRv == null) {
        break missingId;
      }

      id = R.id.mapCycleToggle;
      ImageView mapCycleToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleToggle == null) {
        break missingId;
      }

      id = R.id.mapCycleToggleCoachmark;
      ImageView mapCycleToggleCoachmark = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleToggleCoachmark == null) {
        break missingId;
      }

      id = R.id.mapTypeToggle;
      ToggleButton mapTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeToggle == null) {
        break missingId;
      }

      id = R.id.noCaptainWarning;
      RelativeLayout noCaptainWarning = ViewBindings.findChildViewById(rootView, id);
      if (noCaptainWarning == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.red_indicator_other_tasks;
      ImageView redIndicatorOtherTasks = ViewBindings.findChildViewById(rootView, id);
      if (redIndicatorOtherTasks == null) {
        break missingId;
      }

      id = R.id.routeSelector;
      Button routeSelector = ViewBindings.findChildViewById(rootView, id);
      if (routeSelector == null) {
        break missingId;
      }

      id = R.id.routeVisibilityToggle;
      ToggleButton routeVisibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (routeVisibilityToggle == null) {
        break missingId;
      }

      id = R.id.teamPinToggle;
      ToggleButton teamPinToggle = ViewBindings.findChildViewById(rootView, id);
      if (teamPinToggle == null) {
        break missingId;
      }

      id = R.id.unlockNextTextView;
      TextView unlockNextTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextTextView == null) {
        break missingId;
      }

      id = R.id.unlockNextToggle;
      ToggleButton unlockNextToggle = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextToggle == null) {
        break missingId;
      }

      id = R.id.unlockNextView;
      RelativeLayout unlockNextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextView == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null views, which is what keeps the
      // non-null annotations on the fields true.
      return new FragmentGameMapBinding((CoordinatorLayout) rootView, bottomRow, btnGoToMyLocation,
          captainWarning, fakeMarker, googleMapViewGMFragment, licenseeFragmentContainer, mapCount,
          mapCycle, mapCycleRv, mapCycleToggle, mapCycleToggleCoachmark, mapTypeToggle,
          noCaptainWarning, overlay, redIndicatorOtherTasks, routeSelector, routeVisibilityToggle,
          teamPinToggle, unlockNextTextView, unlockNextToggle, unlockNextView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out of bind and out of both inflate overloads without being
    // declared.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
