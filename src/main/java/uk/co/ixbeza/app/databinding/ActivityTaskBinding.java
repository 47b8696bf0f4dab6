/*
 * Wraps the activity_task layout, exposing the root as rlBackground plus four required children.
 * These are an ImageView background, stepContainer, timerControls and txtQuestionTimer. The
 * inflate overloads create the tree and defer to bind, which looks up the children in order. The
 * first missing child aborts with a NullPointerException naming its resource.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityTaskBinding implements ViewBinding {
  /**
   * Same object as rlBackground.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike rlBackground, this is a child ImageView found by id, not the root.
   */
  @NonNull
  public final ImageView background;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final FrameLayout stepContainer;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtQuestionTimer;

  private ActivityTaskBinding(@NonNull RelativeLayout rootView, @NonNull ImageView background,
      @NonNull RelativeLayout rlBackground, @NonNull FrameLayout stepContainer,
      @NonNull LinearLayout timerControls, @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.background = background;
    this.rlBackground = rlBackground;
    this.stepContainer = stepContainer;
    this.timerControls = timerControls;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout root; a true attachToParent then adds it by hand
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The first lookup; if it fails, the error names background and the other children are not
      // searched for.
      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // The root itself, cast without a lookup; a root of another type throws ClassCastException
      // at this point.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.step_container;
      FrameLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepContainer == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      // rootView and rlBackground are passed as the same object, one for getRoot and one as a
      // public field.
      return new ActivityTaskBinding((RelativeLayout) rootView, background, rlBackground,
          stepContainer, timerControls, txtQuestionTimer);
    }
    // Only runs after a break, where id holds the lookup that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
