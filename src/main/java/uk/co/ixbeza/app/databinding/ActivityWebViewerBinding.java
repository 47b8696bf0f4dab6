/*
 * Gives typed access to the activity_web_viewer layout: a header RelativeLayout, browser and close
 * buttons, a progress bar and the WebView. inflate builds the view tree without attaching it,
 * optionally adds it to the parent, then passes it to bind. bind checks the five views one after
 * another and constructs the binding only when all are present, so code holding an instance never
 * sees a null field.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityWebViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button browserButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webview;

  @NonNull
  public final RelativeLayout webviewHeader;

  private ActivityWebViewerBinding(@NonNull LinearLayout rootView, @NonNull Button browserButton,
      @NonNull ImageButton closeButton, @NonNull ProgressBar progressBar,
      @NonNull WebView webview, @NonNull RelativeLayout webviewHeader) {
    this.rootView = rootView;
    this.browserButton = browserButton;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.webview = webview;
    this.webviewHeader = webviewHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the returned view as the inflated layout itself rather than
    // the parent, which bind needs for its LinearLayout cast. parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_web_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step assigns id before the lookup, so on break id names exactly the view that was
      // absent. For example, with browserButton and webview both missing, the message names
      // browserButton.
      id = R.id.browserButton;
      Button browserButton = ViewBindings.findChildViewById(rootView, id);
      if (browserButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webviewHeader;
      RelativeLayout webviewHeader = ViewBindings.findChildViewById(rootView, id);
      if (webviewHeader == null) {
        break missingId;
      }

      return new ActivityWebViewerBinding((LinearLayout) rootView, browserButton, closeButton,
          progressBar, webview, webviewHeader);
    }
    // Reached only through a break; the NullPointerException carries the resource name rather than
    // the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
