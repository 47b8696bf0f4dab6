/*
 * Inflates or wraps the fragment_web_challenge layout and keeps typed references to its two
 * buttons, the controls container, the hairline view and the WebView. Both inflate overloads end
 * in bind. bind looks up each child by id in a fixed order and stops at the first one that is
 * absent, so a binding is only built when every view is present. Callers keep the binding and
 * reach the layout through getRoot and the public fields.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentWebChallengeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final View splitterHairline;

  @NonNull
  public final WebView webView;

  private FragmentWebChallengeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull View splitterHairline, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.splitterHairline = splitterHairline;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching the view. Attaching is done by hand next, so when attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_web_challenge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebChallengeBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the id just searched. For
    // example, if btnCancel is found but btnContinue is not, the exception below names the
    // btnContinue resource.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      View splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; a different root type fails here
      // with ClassCastException instead of the missing-view message.
      return new FragmentWebChallengeBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, splitterHairline, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
