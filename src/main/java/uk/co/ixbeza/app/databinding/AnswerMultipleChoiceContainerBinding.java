/*
 * Wraps the answer_multiple_choice_container layout, whose root view is itself the RadioGroup, so
 * bind needs no child lookups and simply casts the root.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class AnswerMultipleChoiceContainerBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  /**
   * Refers to the same object as rootView, so getRoot and this field return the one RadioGroup.
   */
  @NonNull
  public final RadioGroup mcRadioGroup;

  private AnswerMultipleChoiceContainerBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup mcRadioGroup) {
    this.rootView = rootView;
    this.mcRadioGroup = mcRadioGroup;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.answer_multiple_choice_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding bind(@NonNull View rootView) {
    // Unlike bindings that look up children, this one rejects a null root explicitly with a
    // message naming the parameter. A non-null root that is not a RadioGroup fails on the cast
    // below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RadioGroup mcRadioGroup = (RadioGroup) rootView;

    return new AnswerMultipleChoiceContainerBinding((RadioGroup) rootView, mcRadioGroup);
  }
}
