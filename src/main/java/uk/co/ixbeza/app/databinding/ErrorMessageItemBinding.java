/*
 * Binds error_message_item, a FrameLayout root holding one TextView for an error message. inflate
 * creates the tree and passes it to bind. bind looks up the text view by id and returns the
 * binding, or throws a NullPointerException naming the id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ErrorMessageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorMessageTv;

  private ErrorMessageItemBinding(@NonNull FrameLayout rootView, @NonNull TextView errorMessageTv) {
    this.rootView = rootView;
    this.errorMessageTv = errorMessageTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only gives layout parameters, and addView below attaches.
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.error_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorMessageItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // One lookup guards the block. A missing text view breaks out with id at R.id.errorMessageTv,
    // and the throw below names it.
    missingId: {
      id = R.id.errorMessageTv;
      TextView errorMessageTv = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageTv == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ErrorMessageItemBinding((FrameLayout) rootView, errorMessageTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
