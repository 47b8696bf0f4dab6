/*
 * Wraps a view inflated from the actionbar_join_layout resource and exposes its image and text
 * children as fields. Callers either inflate a fresh tree through one of the inflate overloads or
 * hand an existing tree to bind. Both paths end in bind, which looks up each child once and keeps
 * the results in final fields.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActionbarJoinLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @Nullable
  public final ImageView actionbarImageview;

  @Nullable
  public final TextView actionbarTextview;

  private ActionbarJoinLayoutBinding(@NonNull View rootView,
      @Nullable ImageView actionbarImageview, @Nullable TextView actionbarTextview) {
    this.rootView = rootView;
    this.actionbarImageview = actionbarImageview;
    this.actionbarTextview = actionbarTextview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarJoinLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarJoinLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is done separately below, and attachToParent true with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.actionbar_join_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarJoinLayoutBinding bind(@NonNull View rootView) {
    // Both views are optional in this layout, so missing ones stay null.
    ImageView actionbarImageview = ViewBindings.findChildViewById(rootView, R.id.actionbar_imageview);
    TextView actionbarTextview = ViewBindings.findChildViewById(rootView, R.id.actionbar_textview);

    return new ActionbarJoinLayoutBinding(rootView, actionbarImageview, actionbarTextview);
  }
}
