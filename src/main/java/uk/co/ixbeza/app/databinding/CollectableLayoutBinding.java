/*
 * Binds the collectable_layout screen: a RelativeLayout root with thirteen required descendants.
 * These are four text views, two grid views, two buttons, one image, and the three LinearLayouts
 * and one RelativeLayout that group them. bind looks them up in a fixed order and either builds
 * one binding holding all of them or throws for the first one absent. It never returns a partly
 * filled binding. Both inflate overloads create the tree first and always finish through bind.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class CollectableLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. Every other field is a descendant found by id
   * inside it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView attemptsTv;

  @NonNull
  public final LinearLayout attemptsView;

  @NonNull
  public final GridView collectablesGridView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final GridView featuredGridView;

  @NonNull
  public final LinearLayout featuredView;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView incorrectIv;

  @NonNull
  public final TextView requiredWarning;

  @NonNull
  public final RelativeLayout requiredWarningView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button useItemsButton;

  /**
   * Private, so instances come only from bind, which has already confirmed each view argument is
   * non-null.
   */
  private CollectableLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView attemptsTv,
      @NonNull LinearLayout attemptsView, @NonNull GridView collectablesGridView,
      @NonNull TextView description, @NonNull Button exitButton, @NonNull GridView featuredGridView,
      @NonNull LinearLayout featuredView, @NonNull LinearLayout footer,
      @NonNull ImageView incorrectIv, @NonNull TextView requiredWarning,
      @NonNull RelativeLayout requiredWarningView, @NonNull TextView title,
      @NonNull Button useItemsButton) {
    this.rootView = rootView;
    this.attemptsTv = attemptsTv;
    this.attemptsView = attemptsView;
    this.collectablesGridView = collectablesGridView;
    this.description = description;
    this.exitButton = exitButton;
    this.featuredGridView = featuredGridView;
    this.featuredView = featuredView;
    this.footer = footer;
    this.incorrectIv = incorrectIv;
    this.requiredWarning = requiredWarning;
    this.requiredWarningView = requiredWarningView;
    this.title = title;
    this.useItemsButton = useItemsButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: with no parent, the root's layout parameters from XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent is used only for layout parameters. attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.collectable_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectableLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups run in this order, and the first null breaks out with id naming that view. Example:
    // if attemptsTv through footer are found but incorrectIv is missing, id equals
    // R.id.incorrectIv on leaving the block. The message then ends with that resource's full name.
    missingId: {
      id = R.id.attemptsTv;
      TextView attemptsTv = ViewBindings.findChildViewById(rootView, id);
      if (attemptsTv == null) {
        break missingId;
      }

      id = R.id.attemptsView;
      LinearLayout attemptsView = ViewBindings.findChildViewById(rootView, id);
      if (attemptsView == null) {
        break missingId;
      }

      id = R.id.collectablesGridView;
      GridView collectablesGridView = ViewBindings.findChildViewById(rootView, id);
      if (collectablesGridView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.exitButton;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.featuredGridView;
      GridView featuredGridView = ViewBindings.findChildViewById(rootView, id);
      if (featuredGridView == null) {
        break missingId;
      }

      id = R.id.featuredView;
      LinearLayout featuredView = ViewBindings.findChildViewById(rootView, id);
      if (featuredView == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.incorrectIv;
      ImageView incorrectIv = ViewBindings.findChildViewById(rootView, id);
      if (incorrectIv == null) {
        break missingId;
      }

      id = R.id.requiredWarning;
      TextView requiredWarning = ViewBindings.findChildViewById(rootView, id);
      if (requiredWarning == null) {
        break missingId;
      }

      id = R.id.requiredWarningView;
      // findChildViewById is generic, so the type check happens at this assignment. A view with
      // this id that is not a RelativeLayout throws ClassCastException rather than giving null.
      RelativeLayout requiredWarningView = ViewBindings.findChildViewById(rootView, id);
      if (requiredWarningView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.useItemsButton;
      Button useItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (useItemsButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new CollectableLayoutBinding((RelativeLayout) rootView, attemptsTv, attemptsView,
          collectablesGridView, description, exitButton, featuredGridView, featuredView, footer,
          incorrectIv, requiredWarning, requiredWarningView, title, useItemsButton);
    }
    // Reached only through a break. getResourceName turns the integer id into a readable name in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
