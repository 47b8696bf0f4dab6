/*
 * Binds content_hamburger, whose root RelativeLayout is also the only bound view, exposed as
 * mainContent. inflate builds the tree and hands it to bind, which needs no id lookups.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class ContentHamburgerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainContent;

  private ContentHamburgerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainContent) {
    this.rootView = rootView;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentHamburgerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHamburgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only supplies layout parameters. attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.content_hamburger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHamburgerBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would yield a binding
    // holding nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mainContent is the root itself, so both fields reference the same RelativeLayout.
    RelativeLayout mainContent = (RelativeLayout) rootView;

    return new ContentHamburgerBinding((RelativeLayout) rootView, mainContent);
  }
}
