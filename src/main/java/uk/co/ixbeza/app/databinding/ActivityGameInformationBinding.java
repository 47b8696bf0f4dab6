/*
 * Binds the activity_game_information layout, a LinearLayout root with an app bar, a toolbar,
 * toolbar title text and a WebView. Either inflate overload builds the tree and calls bind. bind
 * checks the four children in order and throws on the first absent one, naming it.
 * gameInformationContainer is the root itself rather than a looked-up child.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import uk.co.ixbeza.app.R;

public final class ActivityGameInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout gameInformationContainer;

  @NonNull
  public final AppBarLayout giAppbar;

  @NonNull
  public final Toolbar giToolbar;

  @NonNull
  public final TextView giToolbarTitle;

  @NonNull
  public final WebView webView;

  private ActivityGameInformationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout gameInformationContainer, @NonNull AppBarLayout giAppbar,
      @NonNull Toolbar giToolbar, @NonNull TextView giToolbarTitle, @NonNull WebView webView) {
    this.rootView = rootView;
    this.gameInformationContainer = gameInformationContainer;
    this.giAppbar = giAppbar;
    this.giToolbar = giToolbar;
    this.giToolbarTitle = giToolbarTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout parameters. addView below attaches the root
    // when asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_game_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameInformationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first, before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any child is checked.
      LinearLayout gameInformationContainer = (LinearLayout) rootView;

      // Resource entries use underscores, so missing-view messages name gi_appbar, gi_toolbar and
      // gi_toolbar_title, not the field names.
      id = R.id.gi_appbar;
      AppBarLayout giAppbar = ViewBindings.findChildViewById(rootView, id);
      if (giAppbar == null) {
        break missingId;
      }

      id = R.id.gi_toolbar;
      Toolbar giToolbar = ViewBindings.findChildViewById(rootView, id);
      if (giToolbar == null) {
        break missingId;
      }

      id = R.id.gi_toolbar_title;
      TextView giToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (giToolbarTitle == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityGameInformationBinding((LinearLayout) rootView, gameInformationContainer,
          giAppbar, giToolbar, giToolbarTitle, webView);
    }
    // Example: if the WebView is missing, id holds R.id.webView, and the message ends with its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
